package api;

import app.call.ApiCall;
import app.http.Get;
import app.model.JsonPayload;

public interface ItunesJsonApi {

    /**
     * This path resolves against the base URL of whichever client creates this API, and it takes
     * no parameters.
     */
    @Get("json/")
    ApiCall<JsonPayload> fetchJson();

}
