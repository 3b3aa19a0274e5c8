/*
 * One wheel slice: the label drawn on it (no label when null) and its fill colour.
 */
package dornevel.freebitcoin.wheel.model;

public class LuckyItem {
    public String topText;
    public int color;
}
