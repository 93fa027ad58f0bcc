/*
 * Client for a blog's XML-RPC interface, using the blogger and metaWeblog method names. Each
 * public method builds a parameter array with the credentials, plus the app key or blog id where
 * needed, and calls the shared XMLRPCClient synchronously on the caller's thread. XML-RPC errors
 * are logged and turned into false, 0, an empty string or an empty list. getCategories and newPost
 * call getBlogId first, so each costs two round trips. The nested XMLRPCMethod runs a call on its
 * own thread and reports back through a Handler.
 */
package cn.telvario.mobile.service;

import android.os.Handler;
import android.util.Log;

import cn.telvario.mobile.domain.CategoryModel;
import cn.telvario.mobile.domain.TopicModel;
import cn.telvario.mobile.util.StringUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;
import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;
import org.xmlrpc.android.XMLRPCFault;

public class WeblogAPIHandler {
	public static final String LOG_TAG="WeblogAPIHandler";

	public static final String DEFAULT_APP_KEY = "default_appkey";

	public static final String HANDLER_BLOGGER="blogger";
	public static final String HANDLER_META_WEBLOG="metaWeblog";

	public static final String METHOD_GETUSERINFO="getUserInfo";
	public static final String METHOD_GETUSERBLOGS="getUsersBlogs";
	public static final String METHOD_NEWPOST="newPost";
	public static final String METHOD_GETRECENTPOSTS="getRecentPosts";
	public static final String METHOD_GETCATEGORIES="getCategories";
	public static final String METHOD_EDITPOST="editPost";
	public static final String METHOD_GETPOST="getPost";
	public static final String METHOD_DELETEPOST="deletePost";

	XMLRPCClient client;

	/**
	 * URI.create throws IllegalArgumentException for a malformed address, so construction fails.
	 */
	WeblogAPIHandler(String serviceAddress){
		URI uri = URI.create(serviceAddress);
        client = new XMLRPCClient(uri);
	}

	interface XMLRPCMethodCallback {
        void callFinished(Object result);
    }

    /**
     * A one-shot thread per call. The Handler is created in the constructor, so it binds to the
     * constructing thread's Looper, and that thread must have one; the result is posted back
     * there.
     */
    class XMLRPCMethod extends Thread {
        private final String method;
        private final XMLRPCMethodCallback callBack;
        private final Handler handler;
        private Object[] params;

        public XMLRPCMethod(String method, XMLRPCMethodCallback callBack) {
            this.method = method;
            this.callBack = callBack;
            this.handler = new Handler();
        }

        public void call() {
            call(null);
        }

        /**
         * params is stored before start, so run sees it; as a Thread it can be started only once,
         * and a second call throws IllegalThreadStateException.
         */
        public void call(Object[] params) {
            this.params = params;
            start();
        }

        public void run() {
            try {
                final long t0 = System.currentTimeMillis();
                // Times the blocking call; the duration and the callback both run on the handler's
                // thread.
                final Object result = client.call(method, params);
                final long t1 = System.currentTimeMillis();
                handler.post(new Runnable() {
                    public void run() {
                        String msg = "XML-RPC call took "+(t1-t0)+"ms";
                        Log.d(LOG_TAG, msg);

                        callBack.callFinished(result);
                    }
                });
            }
            catch (final XMLRPCFault e) {
                // On a fault or error the exception is only logged, and callFinished is not
                // called.
                handler.post(new Runnable() {
                    public void run() {
                        Log.d("Test", "error", e);
                    }
                });
            }
            catch (final XMLRPCException e) {
                handler.post(new Runnable() {
                    public void run() {
                        Throwable couse = e.getCause();
                        boolean isHttpError =  couse instanceof HttpHostConnectException;
                        Log.d("Test", "error", e);
                    }
                });
            }
        }

    }

	/**
	 * Parameters are the app key, the remote id as a string, the credentials and a publish flag of
	 * true; a null remote id is sent as the string null. Any non-null raw string reply counts as
	 * success.
	 */
	public boolean deletePost(String username, String password, TopicModel model){
		Object[] params = new Object[]{
			DEFAULT_APP_KEY,
			model.getRemoteId() + "",
			username,
			password,
			true
		};

		try {
			String result = client.callXMLRPCForStringRet( HANDLER_META_WEBLOG + "." + METHOD_DELETEPOST, params);

			if(result!=null){
				Log.d(LOG_TAG, result + " got");

				return true;
			}

		} catch (XMLRPCException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getMessage());
		}

		return false;
	}

	/**
	 * Login is tested with getUserInfo: a non-null result gives true, and an XML-RPC error gives
	 * false.
	 */
	public boolean doLogin(String username, String password){
		String[] params = new String[]{
			WeblogAPIHandler.DEFAULT_APP_KEY,
			username,
			password
		};

		try {
			Object result = client.call(WeblogAPIHandler.HANDLER_BLOGGER + "." + METHOD_GETUSERINFO, params);
			if( result!=null ){
				return true;
			}
		} catch (XMLRPCException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getMessage());
		}

		return false;
	}

	/**
	 * The struct carries title, content formatted by StringUtils.formatContent, and a one-element
	 * category array holding the category name. Unlike newPost, the first parameter is the post's
	 * remote id as a string, not the blog id.
	 */
	public boolean editPost(String username, String password, TopicModel model){
		Hashtable<String, Object> struct = new Hashtable<String,Object>();
		struct.put("title", model.getTitle());
		struct.put("description", StringUtils.formatContent( model.getContent() ) );

		String[] category = new String[1];
		category[0] = model.getCetegoryName();

		struct.put("categories", category);

		Object[] params = new Object[]{
			model.getRemoteId() + "",
			username,
			password,
			struct,
			true
		};

		try {
			Object result =	client.call( HANDLER_META_WEBLOG + "." + METHOD_EDITPOST, params);

			if(result!=null){
				Log.d(LOG_TAG, result + " got");

				return true;
			}

		} catch (XMLRPCException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getMessage());
		}

		return false;
	}

	/**
	 * Takes the first blog from getUsersBlogs and parses its blogid; a blogid of 12 gives 12.
	 * Integer.valueOf needs a decimal string. With no blogs or an XML-RPC error the result is 0.
	 */
	public Integer getBlogId(String username, String password){
		String[] params = new String[]{
				DEFAULT_APP_KEY,
				username,
				password
			};

		try {
			Object result = client.call(HANDLER_META_WEBLOG + "." + METHOD_GETUSERBLOGS, params);
			if(result!=null){
				Log.d(LOG_TAG, result.getClass().getCanonicalName());

				Object[] array = (Object[]) result;

				if(array.length>0){
					@SuppressWarnings("rawtypes")
					Map blogInfo = (Map) array[0];

					String blogId = (String)blogInfo.get("blogid");

					return Integer.valueOf(blogId);
				}
			}

		} catch (XMLRPCException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getMessage());
		}

		return 0;
	}

	/**
	 * Makes the same getUsersBlogs call and returns the first blog's blogName; with no blogs or an
	 * error it returns the empty string.
	 */
	public String getBlogName(String username, String password){
		String[] params = new String[]{
				DEFAULT_APP_KEY,
				username,
				password
			};

		try {
			Object result = client.call(HANDLER_META_WEBLOG + "." + METHOD_GETUSERBLOGS, params);
			if(result!=null){
				Log.d(LOG_TAG, result.getClass().getCanonicalName());

				Object[] array = (Object[]) result;

				if(array.length>0){
					@SuppressWarnings("rawtypes")
					Map blogInfo = (Map) array[0];

					return (String)blogInfo.get("blogName");
				}
			}

		} catch (XMLRPCException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getMessage());
		}

		return "";
	}

	/**
	 * Each returned struct becomes a CategoryModel whose title is its description and whose id is
	 * taken from its htmlUrl.
	 */
	@SuppressWarnings("unchecked")
	public List<CategoryModel> getCategories(String username, String password) {
		Integer blogId = getBlogId(username, password);
		Log.d(LOG_TAG, "blog id: " + blogId);

		String[] params = new String[]{
				blogId + "",
				username,
				password
		};

		List<CategoryModel> catList = new ArrayList<CategoryModel>();

		try {
			Object result = client.call(HANDLER_META_WEBLOG + "." + METHOD_GETCATEGORIES, params);

			if(result!=null){
				Object[] array = (Object[]) result;

				for(int i=0;i<array.length;i++){
					Map<String,String> struct = (Map<String,String>) array[i];

					String catName = struct.get("description");

					String htmlUrl = struct.get("htmlUrl");

					// the category id is the last path segment of its URL, else the position
					Integer cid = i;
					try{
						if(StringUtils.isNotEmpty(htmlUrl)){
							// A URL ending in /category/15 yields 15. A URL ending in a slash
							// yields an empty segment, so valueOf throws and cid keeps the
							// position i.
							cid = Integer.valueOf(htmlUrl.substring(htmlUrl.lastIndexOf("/") +1));
						}
					}catch(Exception e){
						Log.e(LOG_TAG, e.getMessage());
					}

					CategoryModel model = new CategoryModel();

					model.setTitle(catName);
					model.setId(cid);

					catList.add(model);
				}

				return catList;
			}
		} catch (XMLRPCException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getMessage());
		}

		return catList;
	}

	/**
	 * The blog id is looked up first and is 0 if that lookup failed. The reply is read as a raw
	 * string, parsed with parsContent and converted to the model's remote id, so a parsed 42 sets
	 * 42. All exceptions are caught, so a parse or number failure returns false and leaves the
	 * remote id unchanged.
	 */
	public boolean newPost(String username, String password, TopicModel model) {

		Integer blogId = getBlogId(username, password);
		Log.d(LOG_TAG, "blog id: " + blogId);

		Hashtable<String, Object> struct = new Hashtable<String,Object>();
		struct.put("title", model.getTitle());
		struct.put("description", StringUtils.formatContent( model.getContent() ));

		String[] category = new String[1];
		category[0] = model.getCetegoryName();

		struct.put("categories", category);

		Object[] params = new Object[]{
			blogId + "",
			username,
			password,
			struct,
			true
		};

		try {
			String result = client.callXMLRPCForStringRet(HANDLER_META_WEBLOG + "." + METHOD_NEWPOST, params);

			if(result!=null){
				Log.d(LOG_TAG, result );

				Object idStr = client.parsContent(result);

				model.setRemoteId(Integer.valueOf(idStr + ""));

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getMessage());
		}

		return false;
	}
}
