/*
 * Turns server JSON into model objects with Gson: the journal list, a banner and banner info.
 * parse and parseBanner register two adapters: BooleanSerializer maps JSON 1/0 to Boolean, and
 * UrlSerializer maps strings to URL. parseBannerInfo uses Gson's default handling. Every method
 * returns null instead of throwing when Gson fails.
 */
package net.lanlemex.viewer.data.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Reader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.model.server.banner.Banner;
import net.lanlemex.viewer.data.model.server.banner.Root;
import net.lanlemex.viewer.utils.Log;

public class MagazineListParser {

    /**
     * Returns null when the JSON cannot be parsed or has no journal map. Otherwise each journal is
     * initialised with the current user name.
     */
    public static ServerDataJournal parse(String content, String currentUsername) {
        // A new Gson is built per call, so the adapters apply only to this parse.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(URL.class, new UrlSerializer());
        Gson gson = gsonBuilder.create();

        ServerDataJournal serverData = null;
        try {
            // Any exception, including a JsonParseException from a malformed URL, is logged and
            // becomes a null result.
            serverData = gson.fromJson(content, ServerDataJournal.class);
        } catch (Exception e) {
            Log.e("Incorrect data from server (parse)", e);
            serverData = null;
        }
        // Data without a journal map is treated like unparseable data; the caller gets null either
        // way.
        if (serverData == null || serverData.getMap() == null) {
            serverData = null;
        } else {
            List<Journal> listMap = serverData.getMap();
            for (Journal magazine : listMap) {
                magazine.initAfterParse(currentUsername);
            }
        }
        return serverData;
    }

    /**
     * Parse failures are swallowed without logging, and a null Root also yields null.
     */
    public static Banner parseBanner(Reader content) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(URL.class, new UrlSerializer());
        Gson gson = gsonBuilder.create();

        Root serverData = null;
        try {
            serverData = gson.fromJson(content, Root.class);
        } catch (Exception e) {
            serverData = null;
        }
        return serverData == null ? null : serverData.getBanner();
    }

    /**
     * No adapters are registered here, so Boolean and URL fields use Gson's own conversion.
     */
    public static BannerInfo parseBannerInfo(String content) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        BannerInfo serverData = null;
        try {
            serverData = gson.fromJson(content, BannerInfo.class);
        } catch (Exception e) {
            serverData = null;
        }
        return serverData;
    }

    /**
     * Writes true as 1 and false as 0. On read, only the integer 1 is true: 0 or 2 give false.
     */
    public static class BooleanSerializer implements JsonSerializer<Boolean>,
            JsonDeserializer<Boolean> {

        @Override
        public JsonElement serialize(Boolean arg0, Type arg1, JsonSerializationContext arg2) {
            int booleanToInt = arg0 ? 1 : 0;
            return new JsonPrimitive(booleanToInt);
        }

        @Override
        public Boolean deserialize(JsonElement src, Type arg1, JsonDeserializationContext arg2)
                throws JsonParseException {
            return src.getAsInt() == 1;
        }
    }

    /**
     * Writes a URL as its string form. On read, a MalformedURLException is rethrown as
     * JsonParseException, which makes the whole parse fail.
     */
    public static class UrlSerializer implements JsonSerializer<java.net.URL>, JsonDeserializer<java.net.URL> {

        @Override
        public JsonElement serialize(URL arg0, Type arg1, JsonSerializationContext arg2) {
            return new JsonPrimitive(arg0.toString());
        }

        @Override
        public URL deserialize(JsonElement src, Type arg1, JsonDeserializationContext arg2) throws JsonParseException {
            try {
                return new URL(src.getAsString());
            } catch (MalformedURLException e) {
                throw new JsonParseException(e);
            }
        }
    }

}
