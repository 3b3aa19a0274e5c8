package dornevel.freebitcoin;

/**
 * Model for each message in "users/<uid>/chat". The side is "left" for the admin and "right" for
 * the user.
 */
public class Chat {

    private String message, side, date;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
