/*
 * Dispatches ApiRequest objects onto a three-thread pool and routes each result back to the
 * caller's callback. sendRequest numbers the request, registers its callback under that number and
 * starts it; when the request reports back on the main thread, the shared listener looks the
 * callback up, passes everything to the subclass's handleResponse, then drops the entry. init must
 * run first, since it creates the pool and the callback map.
 */
package com.lantatec.android.ishare.api;

import android.content.Context;

import com.minofen.appbasemodule.http.ApiResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseApi implements UserApi {
   private long lastRequestId = -1L;
   ExecutorService executor;
   Map<Long, UserApi.Callback> callbacks;
   ApiRequest.Listener resultListener = new ApiRequest.Listener() {
      @Override
      public void onComplete(long requestId, ApiRequest request, ApiResponse response) {
         UserApi.Callback callback = BaseApi.this.callbacks.get(requestId);
         BaseApi.this.handleResponse(requestId, request, response, callback);
         BaseApi.this.removeCallback(requestId);
      }
   };

   /**
    * Calling init again keeps the existing pool but discards any callbacks still pending.
    */
   @Override
   public void init(Context context) {
      if (this.executor == null) {
         this.executor = Executors.newFixedThreadPool(3);
      }

      if (this.callbacks == null) {
         this.callbacks = new HashMap<>();
      } else {
         this.callbacks.clear();
      }

   }

   private synchronized void registerCallback(long requestId, UserApi.Callback callback) {
      this.callbacks.put(requestId, callback);
   }

   private synchronized void removeCallback(long requestId) {
      this.callbacks.remove(requestId);
   }

   protected void sendRequest(ApiRequest request, UserApi.Callback callback) {
      // Ids start at 0 because the counter begins at -1; the callback is registered before
      // execution so the listener can find it when the request completes.
      ++this.lastRequestId;
      request.setRequestId(this.lastRequestId);
      request.setListener(this.resultListener);
      this.registerCallback(this.lastRequestId, callback);
      this.executor.execute(request);
   }

   protected abstract void handleResponse(long requestId, ApiRequest request, ApiResponse response, UserApi.Callback callback);
}
