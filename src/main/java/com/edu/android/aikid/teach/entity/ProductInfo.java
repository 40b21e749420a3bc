/*
 * Product record read by Gson; the capitalised field names mirror the JSON keys "IAPProductID",
 * "Price", "Score" and "Name".
 */
package com.edu.android.aikid.teach.entity;

import com.google.gson.annotations.SerializedName;

public class ProductInfo {

  @SerializedName("IAPProductID")
  private String IAPProductID;
  @SerializedName("Price")
  private int Price;
  @SerializedName("Score")
  private int Score;
  @SerializedName("Name")
  private String Name;

  public ProductInfo() {
  }

  public String getIAPProductID() {
    return IAPProductID;
  }

  public void setIAPProductID(String iAPProductID) {
    // The setters assign the capital-named fields directly, since the parameter names differ only
    // in case.
    IAPProductID = iAPProductID;
  }

  public int getPrice() {
    return Price;
  }

  public void setPrice(int price) {
    Price = price;
  }

  public int getScore() {
    return Score;
  }

  public void setScore(int score) {
    Score = score;
  }

  public String getName() {
    return Name;
  }

  public void setName(String name) {
    Name = name;
  }
}
