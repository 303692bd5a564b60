/*
 * A Retrofit converter factory that wraps whichever converter comes next for the same type and
 * returns null for a body whose content length is 0, without calling that converter.
 */
package app.support;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;
import okhttp3.ResponseBody;

public final class NullSafeConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Skips this factory and asks Retrofit for the next converter that handles the type.
        final Converter<ResponseBody, ?> delegate =retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                // An unknown length is reported as -1, not 0, so such bodies still go to the
                // delegate.
                if (value.contentLength() == 0) return null;
                return delegate.convert(value);
            }
        };
    }
}
