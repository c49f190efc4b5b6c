/*
 * Wraps one AsyncHttpClient and keeps the RequestHandle of each get or post it starts, pruning
 * finished handles whenever a new one is added. cancellAll cancels the client's requests for a
 * context and then drops every tracked handle.
 */
package me.brilenia.yaca.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;

public class RequestTaskHelper {

	private final List<RequestHandle> requestHandles =new LinkedList<RequestHandle>();
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * The list is emptied entirely, not only of the handles that belong to this context.
	 */
	public void cancellAll(Context context){
		asyncHttpClient.cancelRequests(context, true);
		requestHandles.clear();
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made by outside code affect pruning and
	 * cancellation.
	 */
	public List<RequestHandle> getRequestHandles() {
		return requestHandles;
	}	
	
	/**
	 * Pruning runs before the add, so the list holds only unfinished handles plus the newest one.
	 * A null handle is never stored.
	 */
	public void addRequestHandle(RequestHandle requestHandle){
		for (Iterator<RequestHandle> it = requestHandles.iterator(); it.hasNext();)
			if (it.next().isFinished())
				it.remove();
		if(requestHandle!=null)
			requestHandles.add(requestHandle);
	}
	
	public void get(Context context, String url,  ResponseHandlerInterface responseHandler){
		
		addRequestHandle(asyncHttpClient.get(context, url, responseHandler));
	}
	
	public void post(Context context, String url,RequestParams requestParams,  ResponseHandlerInterface responseHandler){
		addRequestHandle(asyncHttpClient.post(context, url, requestParams, responseHandler));
	}
	
	public void post(Context context, String url, HttpEntity entity, ResponseHandlerInterface responseHandler){
		// The null argument is the content type, which is left unset for the entity body.
		addRequestHandle(asyncHttpClient.post(context, url, entity, null,  responseHandler));
	}
}
