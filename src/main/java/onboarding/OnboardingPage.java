package onboarding;

/**
 * An onboarding page: title and subtitle string resources and an image drawable.
 */
public class OnboardingPage {

    private int title;
    private int subtitle;
    private int imageRes;

    public OnboardingPage(int title, int subtitle, int imageRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageRes = imageRes;
    }

    public int getTitle() {
        return title;
    }

    public int getSubtitle() {
        return subtitle;
    }

    public int getImageRes() {
        return imageRes;
    }
}
