/*
 * Plain bean that Firebase fills from each child of the users node for the admin lists. Each
 * private field pairs with a getter and setter named after the stored child key, such as blocked,
 * joined or referPoints.
 */
package dornevel.freebitcoin.admin;

@SuppressWarnings("ALL")
public class Users {

    private String name, email, joined, lastJoined;
    /**
     * Booleans start false and ints 0, so a record missing these children reads as not blocked,
     * not rated, not subscribed and with zero points.
     */
    private boolean blocked, rated, subscribed;
    private int referPoints, totalPoints;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJoined() {
        return joined;
    }

    public void setJoined(String joined) {
        this.joined = joined;
    }

    public String getLastJoined() {
        return lastJoined;
    }

    public void setLastJoined(String lastJoined) {
        this.lastJoined = lastJoined;
    }

    /**
     * isBlocked drives the Block and Unblock toggle in UsersActivity, which writes the blocked
     * child directly rather than through setBlocked.
     */
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    public int getReferPoints() {
        return referPoints;
    }

    public void setReferPoints(int referPoints) {
        this.referPoints = referPoints;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
