/*
 * A caller builds the task with a handler, a context and either request kind, calls start() once,
 * and may call cancel() when its screen goes away. start() moves the work to an RxJava io thread.
 * There, load() or submit() makes a blocking call through FeedbackApi, and checked() turns a
 * failed BaseResponse into a ServerError. The outcome comes back through answer(). load() also
 * reads and rewrites the per-app-key cache, merging new items onto it in every mode but 1 and 5.
 */
package com.edu.android.aikid.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.bytedance.common.utility.EmptyChecker;
import com.bytedance.common.utility.b.c;
import com.bytedance.retrofit2.c.e;
import com.edu.android.common.provider.ServiceFactory;
import com.edu.android.common.response.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ss.android.common.util.b_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Runs one request of the feedback screens on a background thread: a FeedbackListRequest (see its
 * modes), whose items and extra it fills in, or a FeedbackPayload, which it sends with its picture.
 * It answers on the handler with message 10 on success and 11 on failure, arg1 being the error code
 * (see ErrorCodeMessages: 19 when the server answers an err_no other than 0), obj the request.
 * After cancel() it answers nothing. The list of each app key is cached on the device (preference
 * file "feedback_cache"), and every list loaded from the server is kept there.
 */
public class FeedbackSubmitTask {
    private static final int ERROR_SERVER = 19;

    interface FeedbackApi {
        @GET("/ey/feedback/v1/list")
        Single<ListResponse> list(@Query("appkey") String appKey, @Query("min_id") long minId,
                                  @Query("max_id") long maxId, @Query("count") int count);

        @Multipart
        @POST("/ey/feedback/v1/submit")
        Single<BaseResponse> submit(@Part("appkey") String appKey, @Part("content") String content,
                                    @Part("contact") String contact, @Part("image") e image);
    }

    static class ListResponse extends BaseResponse {
        @SerializedName("data")
        ListData data;
    }

    static class ListData {
        @SerializedName("list")
        List<FeedbackItem> list = new ArrayList<>();

        @SerializedName("extra")
        String extra;
    }

    /**
     * Checked, so it leaves load() and submit() unwrapped, and start() can tell a refused request
     * (code 19) from a request that failed to complete.
     */
    private static class ServerError extends Exception {
        ServerError(String message) {
            super(message);
        }
    }

    private final c handler;
    private final Context context;
    private final Object request;
    /**
     * Volatile because cancel() runs on the caller's thread while answer() reads the flag on the
     * io thread.
     */
    private volatile boolean cancelled;

    public FeedbackSubmitTask(c handler, Context context, Object request) {
        this.handler = handler;
        this.context = context.getApplicationContext();
        this.request = request;
    }

    public void start() {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    if (request instanceof FeedbackListRequest) {
                        load((FeedbackListRequest) request);
                    } else {
                        submit((FeedbackPayload) request);
                    }
                    answer(10, 0);
                } catch (Throwable t) {
                    // a blocking call hands on a checked exception wrapped
                    Throwable error = t.getClass() == RuntimeException.class && t.getCause() != null ? t.getCause() : t;
                    answer(11, error instanceof ServerError ? ERROR_SERVER : b_2.a(context, error));
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    private void answer(int what, int errorCode) {
        // A cancelled task still finishes its request and its cache write; only the message is
        // dropped.
        if (cancelled) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        msg.arg1 = errorCode;
        msg.obj = request;
        handler.sendMessage(msg);
    }

    private static FeedbackApi api() {
        return ServiceFactory.getInstance().create(FeedbackApi.class);
    }

    private static <T extends BaseResponse> T checked(T response) throws ServerError {
        if (!response.isSuccess()) {
            throw new ServerError(response.message);
        }
        return response;
    }

    private void load(FeedbackListRequest r) throws ServerError {
        ListData cached = readCache(r.appKey);
        // Mode 5 answers from the cache alone, with no network call; a device without a cache gets
        // an empty list and a null extra.
        if (r.mode == 5) {
            r.items = cached.list;
            r.extra = cached.extra;
            return;
        }
        // Mode 4 asks for ids after the last cached one, mode 1 from 0, and other modes use the
        // request's own minId; a cache ending at id 8 makes mode 4 ask with min_id 8.
        long minId = r.mode == 4 ? lastId(cached.list) : r.mode == 1 ? 0 : r.minId;
        ListData fresh = checked(api().list(r.appKey, minId, r.maxId, r.count).blockingGet()).data;
        if (fresh.list == null) {
            fresh.list = new ArrayList<>();
        }
        ListData stored = fresh;
        // Each mode but 1 appends to the cache, while mode 1 replaces it with the fresh page. With
        // cached ids 3, 5, 8 and a fresh page of 7, 9, 10, only 9 and 10 are appended, giving 3,
        // 5, 8, 9, 10.
        if (r.mode != 1) {
            stored = cached;
            long last = lastId(cached.list);
            for (FeedbackItem item : fresh.list) {
                if (item.id > last) {
                    stored.list.add(item);
                }
            }
            stored.extra = fresh.extra;
        }
        writeCache(r.appKey, stored);
        // Mode 3 gets just the fresh page although the cache took the merge; the other modes get
        // the whole stored list.
        r.items = r.mode == 3 ? fresh.list : stored.list;
        r.extra = fresh.extra;
    }

    private void submit(FeedbackPayload payload) throws ServerError {
        // With no path, or a path whose file is gone, the image part is null.
        File image = EmptyChecker.isEmpty(payload.imagePath) ? null : new File(payload.imagePath);
        e imagePart = image != null && image.exists() ? new e("image/jpeg", image) : null;
        checked(api().submit(payload.appKey, payload.content, payload.contact, imagePart).blockingGet());
    }

    private static long lastId(List<FeedbackItem> items) {
        // Takes the list's last item as its newest; an empty list gives 0, the same min_id that
        // mode 1 uses.
        return items.isEmpty() ? 0 : items.get(items.size() - 1).id;
    }

    private SharedPreferences cache() {
        return context.getSharedPreferences("feedback_cache", Context.MODE_PRIVATE);
    }

    private ListData readCache(String appKey) {
        String json = cache().getString(appKey, null);
        ListData data = json == null ? null : new Gson().fromJson(json, ListData.class);
        // A missing key and a stored JSON null both yield an empty ListData, so load() always has
        // one to merge into.
        return data == null ? new ListData() : data;
    }

    private void writeCache(String appKey, ListData data) {
        cache().edit().putString(appKey, new Gson().toJson(data)).apply();
    }
}
