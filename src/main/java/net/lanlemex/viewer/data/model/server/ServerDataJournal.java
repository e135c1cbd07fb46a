/*
 * Target type that Gson fills from the server's journal list response. It holds the Journal list
 * under "map", subscriptions, the hasPaid flag, config parameters and an error string. Each
 * Journal in map still needs initAfterParse.
 */
package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerDataJournal {

    private String error;

    @SerializedName("map")
    List<Journal> map;

    @SerializedName("Subscriptions")
    private Subscriptions subscriptions;

    /**
     * The class has an implicit no-argument constructor, so Gson keeps this initializer, and a
     * response without hasPaid reads as 1.
     */
    @SerializedName("hasPaid")
    int hasPaid = 1; //1 покупал, 0 нет

    public List<ServerConfig> getParameters() {
        return parameters;
    }

    /**
     * No annotation, so Gson matches the JSON key "parameters" by the field name.
     */
    private List<ServerConfig> parameters;

    public int getHasPaid() {
        return hasPaid;
    }

    public void setHasPaid(int hasPaid) {
        this.hasPaid = hasPaid;
    }

    public List<Journal> getMap() {
        return map;
    }

    public void setMap(List<Journal> map) {
        this.map = map;
    }

    public Subscriptions getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(Subscriptions subscriptions) {
        this.subscriptions = subscriptions;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
