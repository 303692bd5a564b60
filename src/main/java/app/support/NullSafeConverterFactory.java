package app.support;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import wc.f_2;
import wc.u_2;
import zb.e0_2;

public final class NullSafeConverterFactory extends f_2.a_2 {
    @Override
    public f_2<e0_2, ?> d(Type type, Annotation[] annotations, u_2 retrofit) {
        final f_2<e0_2, ?> delegate =retrofit.f(this, type, annotations);
        return new f_2<e0_2, Object>() {
            @Override
            public Object a(e0_2 value) throws IOException {
                // An empty body converts to null instead of reaching the delegate. An unknown
                // length (-1) is still passed on.
                if (value.contentLength() == 0) return null;
                return delegate.a(value);
            }
        };
    }
}
