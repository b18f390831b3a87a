// Gson's type token under the short name nu: an anonymous subclass captures its type argument.
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class nu<T> {
    public Type b() {
        Type captured = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return TypeToken.get(captured).getType();
    }
}
