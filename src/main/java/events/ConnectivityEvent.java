package events;

/**
 * Posted on the EventBus when connectivity changes: the network type (ConnectivityManager.TYPE_*)
 * and whether it is connected.
 */
public class ConnectivityEvent {

    private int type;
    private boolean connected;

    public ConnectivityEvent(int type, boolean connected) {
        this.type = type;
        this.connected = connected;
    }

    public int getType() {
        return type;
    }

    public boolean isConnected() {
        return connected;
    }
}
