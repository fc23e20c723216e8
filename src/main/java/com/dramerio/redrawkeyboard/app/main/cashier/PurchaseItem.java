/*
 * Holds one purchase row: title, subtitle and price strings, plus a type fixed at construction.
 * PurchaseFragment uses type 0 for plain items, 1 for coin cards and 2 for the watch-video row.
 */
package com.dramerio.redrawkeyboard.app.main.cashier;

public class PurchaseItem {

    private String title;
    private String subtitle;
    private String price;
    private int type;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public int getType() { return type; }

    public PurchaseItem(int type){
        this.type = type;
    }

}
