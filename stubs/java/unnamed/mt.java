// Hands the short name mt on to Gson.
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class mt {
    private final Gson gson;

    mt(Gson gson) {
        this.gson = gson;
    }

    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
