package com.ralvibex.digitalis.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the user's RSS feed: its title and link. Bundles carry it under "myfeed".
 */
public class MyFeed implements Parcelable {
    private String title;
    private String url;

    public MyFeed() {
    }

    protected MyFeed(Parcel in) {
        title = in.readString();
        url = in.readString();
    }

    public static final Creator<MyFeed> CREATOR = new Creator<MyFeed>() {
        @Override
        public MyFeed createFromParcel(Parcel in) {
            return new MyFeed(in);
        }

        @Override
        public MyFeed[] newArray(int size) {
            return new MyFeed[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
    }
}
