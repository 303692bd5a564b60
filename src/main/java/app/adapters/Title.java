/*
 * Holds one text label, set at construction and changeable later.
 */
package app.adapters;

public class Title {

    private String label;

    public Title(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
