package dornevel.freebitcoin.admin;

/**
 * Model for each child of "chat", one support thread per user id.
 */
public class Chat {

    private String name, lastSent;
    public boolean read;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastSent() {
        return lastSent;
    }

    public void setLastSent(String lastSent) {
        this.lastSent = lastSent;
    }
}
