/*
 * Each call builds one request shape: headers whose Accept lists only application/json, an
 * HttpEntity around the DTO, a single RestTemplate.exchange, then a cast of the decoded body to
 * the response class. The constructor wires the Jackson converter that maps DTOs to JSON and back,
 * and the interceptor that reads the serialized body before it is sent. rootUrl and
 * restErrorHandler are read on every call, so what is set before a call decides where it goes and
 * how its failure surfaces.
 */
package com.zaldara.epic.yixin.data.rest;

import com.zaldara.epic.yixin.data.dto.request.AddOrRemoveContactRequest;
import com.zaldara.epic.yixin.data.dto.request.CheckUpdateRequest;
import com.zaldara.epic.yixin.data.dto.request.GetApplicationListRequest;
import com.zaldara.epic.yixin.data.dto.request.GetMemberRequest;
import com.zaldara.epic.yixin.data.dto.request.GetTenantListRequest;
import com.zaldara.epic.yixin.data.dto.request.SetUserAvatarRequest;
import com.zaldara.epic.yixin.data.dto.request.SetUserInfoRequest;
import com.zaldara.epic.yixin.data.dto.response.AddOrRemoveContactResponse;
import com.zaldara.epic.yixin.data.dto.response.CheckUpdateResponse;
import com.zaldara.epic.yixin.data.dto.response.GetApplicationListResponse;
import com.zaldara.epic.yixin.data.dto.response.GetMemberResponse;
import com.zaldara.epic.yixin.data.dto.response.GetTenantListResponse;
import com.zaldara.epic.yixin.data.dto.response.SetUserAvatarResponse;
import com.zaldara.epic.yixin.data.dto.response.SetUserInfoResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client for the contact, member and tenant calls of the app message service. Every call POSTs its
 * request DTO as JSON to rootUrl plus a fixed path and returns the decoded body. The interface
 * names no root URL, so it starts empty and Appmsgsrv8094Proxy sets it. If a RestErrorHandler is
 * set, a RestClientException goes to it and the call returns null; without one it is rethrown.
 */
public final class Appmsgsrv8094_
    implements Appmsgsrv8094
{

    /**
     * Used by every call; setRestTemplate swaps it, and a swapped-in template gets none of the
     * constructor's converter or interceptor setup.
     */
    private RestTemplate restTemplate;
    /**
     * Joined to each path with concat, so a null value makes every call throw
     * NullPointerException, which the RestClientException catch does not take.
     */
    private String rootUrl;
    /**
     * Null means failures are rethrown; non-null means they are reported and the call returns
     * null.
     */
    private RestErrorHandler restErrorHandler;

    public Appmsgsrv8094_() {
        restTemplate = new RestTemplate();
        // Appended to the template's converters; it writes each request DTO as JSON and reads JSON
        // replies into the response classes.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        rootUrl = "";
        // A fresh mutable list replaces any existing interceptors, so the add on the next line has
        // a list to go into.
        restTemplate.setInterceptors(new ArrayList());
        // Runs on each exchange of this template and may add an Authorization header built from
        // the body's session fields.
        restTemplate.getInterceptors().add(new HttpBasicAuthenticatorInterceptor());
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    /**
     * No separator is added: a root ending in a slash produces a double slash before each path.
     */
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    /**
     * Passing null restores rethrowing.
     */
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * Flow shared by all seven calls; with root R the request goes to R + "/addOrRemoveContact".
     */
    public AddOrRemoveContactResponse addOrRemoveContact(AddOrRemoveContactRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        // The request's Content-Type is not set here; it comes from the converter that writes the
        // DTO.
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(request, httpHeaders_);
        // Stays null when the exchange throws and the handler absorbs the exception.
        AddOrRemoveContactResponse responseEntity_ = null;
        try {
            // exchange serializes the DTO, runs the interceptor, sends the POST and decodes the
            // reply; with Spring's default error handler, error statuses and I/O failures arrive
            // as RestClientException subclasses.
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/addOrRemoveContact"), HttpMethod.POST, requestEntity_, AddOrRemoveContactResponse.class);
            // getBody is null for a reply without a body, and that null is returned as is.
            responseEntity_ = ((AddOrRemoveContactResponse) responseEntity__.getBody());
        } catch (RestClientException e) {
            // With a handler, control leaves the catch and the method returns null; without one,
            // the caller gets the same exception.
            if (restErrorHandler!= null){
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return responseEntity_;
    }

    /**
     * Same steps as addOrRemoveContact, posting to rootUrl + "/checkUpdate"; returns the decoded
     * CheckUpdateResponse or null.
     */
    public CheckUpdateResponse checkUpdate(CheckUpdateRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(request, httpHeaders_);
        CheckUpdateResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/checkUpdate"), HttpMethod.POST, requestEntity_, CheckUpdateResponse.class);
            responseEntity_ = ((CheckUpdateResponse) responseEntity__.getBody());
        } catch (RestClientException e) {
            if (restErrorHandler!= null){
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return responseEntity_;
    }

    /**
     * Same flow against "/getApplicationList"; null comes back for an empty body or for a failure
     * taken by the handler.
     */
    public GetApplicationListResponse getApplicationList(GetApplicationListRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(request, httpHeaders_);
        GetApplicationListResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/getApplicationList"), HttpMethod.POST, requestEntity_, GetApplicationListResponse.class);
            responseEntity_ = ((GetApplicationListResponse) responseEntity__.getBody());
        } catch (RestClientException e) {
            if (restErrorHandler!= null){
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return responseEntity_;
    }

    /**
     * Same flow against "/getMember", decoding the reply as GetMemberResponse.
     */
    public GetMemberResponse getMember(GetMemberRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(request, httpHeaders_);
        GetMemberResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/getMember"), HttpMethod.POST, requestEntity_, GetMemberResponse.class);
            responseEntity_ = ((GetMemberResponse) responseEntity__.getBody());
        } catch (RestClientException e) {
            if (restErrorHandler!= null){
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return responseEntity_;
    }

    /**
     * Same flow against "/getTenantList"; without an error handler, failures propagate to the
     * caller.
     */
    public GetTenantListResponse getTenantList(GetTenantListRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(request, httpHeaders_);
        GetTenantListResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/getTenantList"), HttpMethod.POST, requestEntity_, GetTenantListResponse.class);
            responseEntity_ = ((GetTenantListResponse) responseEntity__.getBody());
        } catch (RestClientException e) {
            if (restErrorHandler!= null){
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return responseEntity_;
    }

    /**
     * Same flow against "/setUserAvatar"; the request is sent as whatever JSON its DTO serializes
     * to.
     */
    public SetUserAvatarResponse setUserAvatar(SetUserAvatarRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(request, httpHeaders_);
        SetUserAvatarResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/setUserAvatar"), HttpMethod.POST, requestEntity_, SetUserAvatarResponse.class);
            responseEntity_ = ((SetUserAvatarResponse) responseEntity__.getBody());
        } catch (RestClientException e) {
            if (restErrorHandler!= null){
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return responseEntity_;
    }

    /**
     * Same flow against "/setUserInfo", decoding the reply as SetUserInfoResponse.
     */
    public SetUserInfoResponse setUserInfo(SetUserInfoRequest request) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(request, httpHeaders_);
        SetUserInfoResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/setUserInfo"), HttpMethod.POST, requestEntity_, SetUserInfoResponse.class);
            responseEntity_ = ((SetUserInfoResponse) responseEntity__.getBody());
        } catch (RestClientException e) {
            if (restErrorHandler!= null){
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw e;
            }
        }
        return responseEntity_;
    }

}
