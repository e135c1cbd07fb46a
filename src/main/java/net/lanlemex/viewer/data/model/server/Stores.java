/*
 * Wraps a journal's "Store" array. Journal.initAfterParse scans it for the Google identifier, and
 * Journal.clone copies it through clone here.
 */
package net.lanlemex.viewer.data.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stores implements Serializable, Cloneable {

    @SerializedName("Store")
    Store[] mass;

    public Store[] getMass() {
        return mass;
    }

    public void setMass(Store[] mass) {
        this.mass = mass;
    }

    /**
     * Builds a fresh Stores and clones each Store into a new array. A null array stays null, while
     * a null element would throw. A CloneNotSupportedException from Store.clone is rethrown
     * unchecked.
     */
    @Override
    public Stores clone() {
        try {
            Stores result = new Stores();

            if (mass != null) {
                Store[] newMass = new Store[mass.length];

                for (int i = 0; i < mass.length; i++) {
                    newMass[i] = mass[i].clone();
                }

                result.setMass(newMass);
            }

            return result;

        } catch (CloneNotSupportedException ex) {
            throw new RuntimeException("Clone error", ex);
        }
    }

    private static final long serialVersionUID = 1L;
}
