/*
 * A question with its topic, options and answer ids that can be passed between Android components
 * as a Parcel. writeToParcel and the Parcel constructor must keep the same field order: topic,
 * options list, answer count, then the answer strings.
 */
package com.edu.android.aikid.teach.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionData implements Parcelable, Serializable {

  @SerializedName("topic")
  private Topic topic;
  @SerializedName("options")
  private ArrayList<QuestionOption> options;
  @SerializedName("answer_id")
  private String[] answerIds;

  public QuestionData(Parcel in) {
    topic = in.readParcelable(Topic.class.getClassLoader());
    options = in.readArrayList(QuestionOption.class.getClassLoader());
    // The count written before the array sets its size, so readStringArray finds the length it
    // expects.
    answerIds = new String[in.readInt()];
    in.readStringArray(answerIds);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(topic, flags);
    dest.writeList(options);
    // A null answer list is written as count 0 plus an empty array, so it is read back as an empty
    // array, not null.
    if (answerIds != null) {
      dest.writeInt(answerIds.length);
    } else {
      dest.writeInt(0);
    }
    dest.writeStringArray(answerIds != null ? answerIds : new String[0]);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<QuestionData> CREATOR = new Creator<QuestionData>() {
    @Override
    public QuestionData createFromParcel(Parcel in) {
      return new QuestionData(in);
    }

    @Override
    public QuestionData[] newArray(int size) {
      return new QuestionData[size];
    }
  };
}
