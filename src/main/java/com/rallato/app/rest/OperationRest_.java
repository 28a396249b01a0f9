/*
 * Sends GET and POST requests to the address held in rootUrl through Spring's RestTemplate, asking
 * for JSON and mapping the body to Response. The constructor adds the Jackson converter and
 * replaces the interceptor list with one holding only HttpBasicAuthenticatorInterceptor, so every
 * request through the default template passes that interceptor. rootUrl starts empty, so
 * setRootUrl must run before get or post. A RestClientException goes to the error handler when one
 * is set and the method then returns null; with no handler it is rethrown to the caller.
 */
package com.rallato.app.rest;

import com.zaldara.epic.yixin.data.dto.response.Response;
import com.zaldara.epic.yixin.data.rest.HttpBasicAuthenticatorInterceptor;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class OperationRest_ implements
        OperationRest {

    /**
     * Replaced by setRestTemplate, and the converter and interceptor added in the constructor do
     * not carry over to the replacement.
     */
    private RestTemplate restTemplate = new RestTemplate();

    /**
     * Empty until setRootUrl is called; requests go to exactly this string.
     */
    private String rootUrl = "";

    /**
     * Null until set; while null, request failures propagate as exceptions.
     */
    private RestErrorHandler restErrorHandler;

    public OperationRest_() {
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // A new list discards any interceptors the template already had before the authenticator
        // is added.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new HttpBasicAuthenticatorInterceptor());
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        // The new template keeps only what the caller configured on it; nothing from the
        // constructor is reapplied.
        this.restTemplate = restTemplate;
    }

    @Override
    public String getRootUrl() {
        return rootUrl;
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    @Override
    public Response get() {
        // Stays null when the handler absorbs a failure or the response has no body.
        Response result = null;
        HttpHeaders httpHeaders = new HttpHeaders();
        List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
        acceptableMediaTypes.add(MediaType.parseMediaType("application/json"));
        httpHeaders.setAccept(acceptableMediaTypes);
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(httpHeaders);
        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat(""), HttpMethod.GET, requestEntity,
                    Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            // With a handler, the exception is passed on and null is returned instead of throwing.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return result;
    }

    @Override
    public Response post(Object request) {
        Response result = null;

        HttpHeaders httpHeaders = new HttpHeaders();
        List<MediaType> acceptableMediaTypes = new ArrayList<MediaType>();
        acceptableMediaTypes.add(MediaType.parseMediaType("application/json"));
        httpHeaders.setAccept(acceptableMediaTypes);
        // The request object becomes the body, serialized by a registered converter; a null
        // request sends headers only.
        HttpEntity<Object> requestEntity = new HttpEntity<Object>(request,httpHeaders);


        try {
            ResponseEntity<Response> responseEntity = restTemplate.exchange(rootUrl.concat(""), HttpMethod.POST,
                    requestEntity, Response.class);
            result = responseEntity.getBody();
        } catch (RestClientException e) {
            // Same rule as get: handler set means null result, no handler means the exception is
            // rethrown.
            if (restErrorHandler != null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return result;
    }
}
