package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One shop entry of a journal or subscription: the shop name ("google" for Play), the product id
 * there and, for subscriptions, the duration shown to the user.
 */
public class Store implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @SerializedName("name")
    private String name;

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("duration")
    private String duration;

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public Store clone() throws CloneNotSupportedException {
        return (Store) super.clone();
    }
}
