// Hands the short name mu on to Gson's GsonBuilder.
package unnamed;

import com.google.gson.GsonBuilder;

public class mu {
    private final GsonBuilder builder = new GsonBuilder();

    public mt a() {
        return new mt(builder.create());
    }
}
