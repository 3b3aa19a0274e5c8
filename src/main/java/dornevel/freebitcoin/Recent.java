package dornevel.freebitcoin;

/**
 * Model for each child of "users/<uid>/earnings", as SpinActivity and PuzzleActivity write it.
 */
public class Recent {

    private String type;
    private int points;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
