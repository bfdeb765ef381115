package unnamed;

import com.daltabex.earnmoney20.R;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON request to the app's server and returns the reply body.
 */
public class ApiClient {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static OkHttpClient client = new OkHttpClient();
    /**
     * Overrides the server_url setting when set.
     */
    public static String url;

    public static String send(String json) throws IOException {
        String target = url != null ? url : StartupHelper.context.getString(R.string.server_url);
        Request request = new Request.Builder().url(target).post(RequestBody.create(JSON, json)).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
