package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Subscriptions the server offers, as a list of stores like a journal's.
 */
public class Subscriptions implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Stores")
    private Stores stores;

    public Stores getStores() {
        return stores;
    }
}
