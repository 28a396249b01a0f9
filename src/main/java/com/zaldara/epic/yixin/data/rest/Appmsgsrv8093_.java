/*
 * Sends JSON requests over HTTP POST to a fixed set of device endpoints and returns each decoded
 * JSON reply as a typed response object. Every method repeats the same steps: build an Accept
 * header, wrap the request object, POST it to rootUrl plus a path of its own, and cast the reply
 * body. The three fields are state shared by all calls. The template and root URL are set up in
 * the constructor and can be replaced through setters. The optional error handler decides whether
 * a failed call throws or returns null.
 */
package com.zaldara.epic.yixin.data.rest;

import com.zaldara.epic.yixin.data.dto.request.AddQunMemberRequest;
import com.zaldara.epic.yixin.data.dto.request.CancelShieldMsgRequest;
import com.zaldara.epic.yixin.data.dto.request.CreateQunRequest;
import com.zaldara.epic.yixin.data.dto.request.DelQunMemberRequest;
import com.zaldara.epic.yixin.data.dto.request.GetQunMembersRequest;
import com.zaldara.epic.yixin.data.dto.request.IsUserShieldAppRequest;
import com.zaldara.epic.yixin.data.dto.request.PushRequest;
import com.zaldara.epic.yixin.data.dto.request.SetShieldMsgRequest;
import com.zaldara.epic.yixin.data.dto.request.UpdateQunTopicRequest;
import com.zaldara.epic.yixin.data.dto.response.AddQunMemberResponse;
import com.zaldara.epic.yixin.data.dto.response.CancelShieldMsgResponse;
import com.zaldara.epic.yixin.data.dto.response.CreateQunResponse;
import com.zaldara.epic.yixin.data.dto.response.DelQunMemberResponse;
import com.zaldara.epic.yixin.data.dto.response.GetQunMembersResponse;
import com.zaldara.epic.yixin.data.dto.response.IsUserShieldAppResponse;
import com.zaldara.epic.yixin.data.dto.response.PushResponse;
import com.zaldara.epic.yixin.data.dto.response.SetShieldMsgResponse;
import com.zaldara.epic.yixin.data.dto.response.UpdateQunTopicResponse;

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

public final class Appmsgsrv8093_
    implements Appmsgsrv8093
{

    /**
     * Every call goes through whatever template is current, so a replacement set through the
     * setter takes effect on the next request.
     */
    private RestTemplate restTemplate;
    /**
     * Each method appends a path that starts with a slash by plain concatenation, so this value
     * must not end with a slash: root "…/device" plus "/push" gives "…/device/push".
     */
    private String rootUrl;
    /**
     * Null until setRestErrorHandler is called; while null, every RestClientException reaches the
     * caller.
     */
    private RestErrorHandler restErrorHandler;

    public Appmsgsrv8093_() {
        restTemplate = new RestTemplate();
        // The Jackson converter is appended after the template's default converters, and it
        // decodes the JSON bodies into the response classes.
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
        // Default base address; setRootUrl overrides it for all later calls.
        rootUrl = "http://10.180.120.63:8093/app/client/device";
        // A fresh mutable list is installed before adding, so the interceptor list holds exactly
        // this one interceptor.
        restTemplate.setInterceptors(new ArrayList());
        // The interceptor runs on every request made through this template, including all the
        // POSTs below.
        restTemplate.getInterceptors().add(new HttpBasicAuthenticatorInterceptor());
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    /**
     * A template passed here does not get the Jackson converter or interceptor that the
     * constructor added, unless it was built with them.
     */
    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    /**
     * Passing null restores the default behaviour, where failures are rethrown.
     */
    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    /**
     * POSTs the request to "/getQunMembers" and returns the decoded body. It returns null when a
     * RestClientException was handed to the error handler.
     */
    public GetQunMembersResponse getQunMembers(GetQunMembersRequest yixinGroupGetQunMembersRequest) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        // The request asks only for JSON replies, matching the Jackson converter added in the
        // constructor.
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        // No Content-Type is set here, so it comes from whichever converter writes the request
        // object.
        HttpEntity requestEntity_ = new HttpEntity(yixinGroupGetQunMembersRequest, httpHeaders_);
        // Stays null if the exchange fails and the error handler absorbs the exception.
        GetQunMembersResponse responseEntity_ = null;
        try {
            // With Spring's default response error handler, 4xx and 5xx replies also surface as
            // RestClientException subclasses, not only connection failures.
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/getQunMembers"), HttpMethod.POST, requestEntity_, GetQunMembersResponse.class);
            responseEntity_ = (GetQunMembersResponse)responseEntity__.getBody();
        } catch (RestClientException e) {
            // When a handler is present, the exception is swallowed after notifying it and the
            // method falls through to return null, so callers must check for null.
            if (restErrorHandler!= null){
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                // Without a handler the unchecked exception propagates unchanged to the caller.
                throw e;
            }
        }
        return responseEntity_;
    }

    /**
     * Same POST-and-decode steps against "/setShieldMsg"; it returns null only when a failure went
     * to the error handler.
     */
    public SetShieldMsgResponse setShieldMsg(SetShieldMsgRequest yixinMessageSetShieldMsgRequest) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(yixinMessageSetShieldMsgRequest, httpHeaders_);
        SetShieldMsgResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/setShieldMsg"), HttpMethod.POST, requestEntity_, SetShieldMsgResponse.class);
            responseEntity_ = ((SetShieldMsgResponse) responseEntity__.getBody());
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
     * Same pattern against "/delQunMember"; the body is typed as DelQunMemberResponse by the class
     * passed to exchange.
     */
    public DelQunMemberResponse delQunMember(DelQunMemberRequest yixinGroupDelQunMemberRequest) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(yixinGroupDelQunMemberRequest, httpHeaders_);
        DelQunMemberResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/delQunMember"), HttpMethod.POST, requestEntity_, DelQunMemberResponse.class);
            responseEntity_ = ((DelQunMemberResponse) responseEntity__.getBody());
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
     * Same pattern against "/addQunMember"; a handled failure yields null, not an empty response.
     */
    public AddQunMemberResponse addQunMember(AddQunMemberRequest yixinGroupAddQunMemberRequest) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(yixinGroupAddQunMemberRequest, httpHeaders_);
        AddQunMemberResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/addQunMember"), HttpMethod.POST, requestEntity_, AddQunMemberResponse.class);
            responseEntity_ = ((AddQunMemberResponse) responseEntity__.getBody());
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
     * Same pattern against "/updateQunTopic".
     */
    public UpdateQunTopicResponse updateQunTopic(UpdateQunTopicRequest yixinGroupUpdateQunTopicRequest) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(yixinGroupUpdateQunTopicRequest, httpHeaders_);
        UpdateQunTopicResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/updateQunTopic"), HttpMethod.POST, requestEntity_, UpdateQunTopicResponse.class);
            responseEntity_ = ((UpdateQunTopicResponse) responseEntity__.getBody());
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
     * Same pattern against "/cancelShieldMsg".
     */
    public CancelShieldMsgResponse cancelShieldMsg(CancelShieldMsgRequest yixinMessageCancelShieldMsgRequest) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(yixinMessageCancelShieldMsgRequest, httpHeaders_);
        CancelShieldMsgResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/cancelShieldMsg"), HttpMethod.POST, requestEntity_, CancelShieldMsgResponse.class);
            responseEntity_ = ((CancelShieldMsgResponse) responseEntity__.getBody());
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
     * Same pattern against "/isUserShieldApp"; as elsewhere, a null result means the call failed
     * and the error handler was notified.
     */
    public IsUserShieldAppResponse isUserShieldApp(IsUserShieldAppRequest yixinMessageIsUserShieldAppRequest) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(yixinMessageIsUserShieldAppRequest, httpHeaders_);
        IsUserShieldAppResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/isUserShieldApp"), HttpMethod.POST, requestEntity_, IsUserShieldAppResponse.class);
            responseEntity_ = ((IsUserShieldAppResponse) responseEntity__.getBody());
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
     * Same pattern against "/push".
     */
    public PushResponse push(PushRequest yixinMessagePushRequest) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(yixinMessagePushRequest, httpHeaders_);
        PushResponse responseEntity_ = null;
        try {
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/push"), HttpMethod.POST, requestEntity_, PushResponse.class);
            responseEntity_ = ((PushResponse) responseEntity__.getBody());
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
     * Same pattern, except that the path is the hyphenated "/create-qun", unlike the camel-case
     * paths of the other methods.
     */
    public CreateQunResponse createQun(CreateQunRequest yixinGroupCreateQunRequest) {
        HttpHeaders httpHeaders_ = new HttpHeaders();
        List acceptableMediaTypes_ = Collections.singletonList(MediaType.parseMediaType("application/json"));
        httpHeaders_.setAccept(acceptableMediaTypes_);
        HttpEntity requestEntity_ = new HttpEntity(yixinGroupCreateQunRequest, httpHeaders_);
        CreateQunResponse responseEntity_ = null;
        try {
            // Unlike the other endpoints, this path segment uses a hyphen, so rootUrl plus
            // "/create-qun" is the full target.
            ResponseEntity responseEntity__ = restTemplate.exchange(rootUrl.concat("/create-qun"), HttpMethod.POST, requestEntity_, CreateQunResponse.class);
            responseEntity_ = ((CreateQunResponse) responseEntity__.getBody());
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
