package app.parse;

import org.simpleframework.xml.Root;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class ParserFactories {

    /**
     * JSON for every type except the XML models (annotated @Root, e.g. an RSS FeedResponse), which
     * it leaves to the XML converter added after it.
     */
    public static Converter.Factory createJson() {
        final GsonConverterFactory gson = GsonConverterFactory.create();
        return new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                if (type instanceof Class && ((Class<?>) type).isAnnotationPresent(Root.class)) return null;
                return gson.responseBodyConverter(type, annotations, retrofit);
            }
        };
    }

    public static Converter.Factory createXml() {
        return SimpleXmlConverterFactory.create();
    }
}
