/*
 * Wraps Apache HttpClient with one pooled connection manager per instance and returns response
 * bodies as strings. get delegates to doRest, which builds the request, executes it through a
 * client from getHttpClient and reads the whole body; non-200 statuses become exceptions.
 * getHttpClient adds proxy routing and credentials when Config.isProxy is set. close shuts the
 * pool, so it belongs after the last request.
 */
package com.ai.dmp.download.util;

import com.ai.dmp.download.conf.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class RestClient {
	private static final String CONTENT_CHARSET = "UTF-8";
	private static final String GET = "GET";
	private static final String POST = "POST";
	private static final String DELETE = "DELETE";
	private static final String PUT = "PUT";
	private static final Log log = LogFactory.getLog(RestClient.class);
	/**
	 * Shared by every client that getHttpClient builds, so all requests of one instance draw from
	 * the same pool.
	 */
	private PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager();

	public RestClient() {
		// Total and per-route limits both equal Config.restThreadNum as read at construction, so a
		// value lowered to 1 by DownloadUtil.wait only applies to instances made afterwards.
		connManager.setMaxTotal(Config.restThreadNum);
		connManager.setDefaultMaxPerRoute(Config.restThreadNum);
		log.info("创建http连接池，连接数："+Config.restThreadNum);
	}

	public String get(String uri) throws Exception {
		return doRest(uri, GET, null);
	}


    private String doRest(String uri, String methodName, Map param) throws Exception {
    	// A null or empty method name falls back to GET.
    	if(methodName == null || "".equals(methodName)){
    		methodName = GET;
    	}
    	
    	String data = "";
	    log.debug(methodName+" rest:"+uri);
	    
	    CloseableHttpClient httpClient = getHttpClient();
		HttpUriRequest request = null;
		if(GET.equals(methodName)){
			// GET parameters are appended as given, without URL encoding: {a=1, b=2} gives
			// ?a=1&b=2 after the trailing '&' is trimmed, in the map's iteration order; a null or
			// empty map adds nothing.
			String paramStr = "?";
			if(param != null && param.size() > 0){
				for (Object key : param.keySet()) {
					paramStr += key + "=" + param.get(key) + "&";
	            }
				paramStr = paramStr.substring(0, paramStr.length()-1);
				uri += paramStr;
			}
			request = new HttpGet(uri);
		}else if(POST.equals(methodName)){
			request = new HttpPost(uri);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// POST and PUT need a non-null map whose keys and values are strings; they are sent as
			// a UTF-8 form body.
			for (Object key : param.keySet()) { // 遍历
                nvps.add(new BasicNameValuePair((String) key, (String) param.get(key)));
            }
			((HttpPost)request).setEntity(new UrlEncodedFormEntity(nvps, CONTENT_CHARSET));
		}else if(PUT.equals(methodName)){
			request = new HttpPut(uri);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (Object key : param.keySet()) { // 遍历
                nvps.add(new BasicNameValuePair((String) key, (String) param.get(key)));
            }
			((HttpPut)request).setEntity(new UrlEncodedFormEntity(nvps, CONTENT_CHARSET));
		}else if(DELETE.equals(methodName)){
			// DELETE ignores param.
			request = new HttpDelete(uri);
		}
	    
	    try {
	    	HttpResponse response = httpClient.execute(request);
	      	int statusCode = response.getStatusLine().getStatusCode();
	      	// Only exactly 200 counts as success; other 2xx codes also throw.
	      	if (statusCode != 200) {
	      		log.error("Method failed: " + response.getStatusLine() + " for url " + uri);
	      		// hands the connection back to the pool, which otherwise runs out after rest-thread_num failures
	      		EntityUtils.consume(response.getEntity());
	      		throw new Exception("Method failed: " + response.getStatusLine() + " for url " + uri);
	      	}
	      	
	      	InputStream inputStream = response.getEntity().getContent();
	      	BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, CONTENT_CHARSET));
	    	StringBuffer stringBuffer = new StringBuffer();
	    	String str = "";
	    	// readLine drops line breaks, so a multi-line body comes back joined into one line.
	    	while ((str = br.readLine()) != null) {
	    		stringBuffer.append(str);
	    	}
	    	data = stringBuffer.toString();
	    } catch (HttpException e) {
	      	log.error("Please check your provided http address!");
	      	throw e;
	    } catch (IOException e) {
	      	log.error(e);
	      	throw e;
	    }catch(Exception e){
	    	log.error(e);
	    	throw e;
	    }
	    log.debug("response data:"+data);
	    return data;
  	}
    
    /**
     * Closes the pool shared by all clients from this instance.
     */
    public void close(){
    	if(connManager != null){
    		connManager.close();
    		log.info("关闭连接池！");
    	}
    }
  	
  	public CloseableHttpClient getHttpClient(){
  		CloseableHttpClient httpClient = null;
  		// A new client is built on every call but reuses connManager; the proxy credentials apply
  		// only to the configured proxy host and port.
  		if(Config.isProxy){
  			HttpHost proxy = new HttpHost(Config.proxyHost, Config.proxyPort);
			BasicCredentialsProvider bcp = new BasicCredentialsProvider();
			bcp.setCredentials(new AuthScope(Config.proxyHost, Config.proxyPort), new UsernamePasswordCredentials(Config.proxyUserName, Config.proxyPassword));
			DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
  			httpClient = HttpClients.custom().setConnectionManager(connManager).setRoutePlanner(routePlanner).setDefaultCredentialsProvider(bcp).build();
  		}else{
  			httpClient = HttpClients.custom().setConnectionManager(connManager).build();
  		}
  		
  		return httpClient;
  	}

}
