package net.lanlemex.viewer.data.parser;

/**
 * Receives the object an element parser has built when its element ends; may be null.
 */
interface BaseParserCallback<T> {

    void onResult(T resultObject);
}
