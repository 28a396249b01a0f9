/*
 * REST client contract for group and shield operations. Each method POSTs its request object as
 * JSON to a path under the root URL set in @Rest, and Jackson maps the JSON reply onto the
 * matching response type. Every call passes through HttpBasicAuthenticatorInterceptor. Calls are
 * blocking HTTP requests, so they must run off the main thread. The inherited interfaces let
 * callers change the root URL, the RestTemplate and the error handler at run time.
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

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Group (qun) and message-shield calls of the app message service; Appmsgsrv8093_ implements it.
 */
@Rest(rootUrl = "http://10.180.120.63:8093/app/client/device",
        converters = {MappingJackson2HttpMessageConverter.class},
        interceptors = {HttpBasicAuthenticatorInterceptor.class})
public interface Appmsgsrv8093 extends RestClientErrorHandling, RestClientRootUrl, RestClientSupport {

    // The body has only session fields, and the reply type declares only the BaseResponse status.
    @Post("/getQunMembers")
    @Accept("application/json")
    GetQunMembersResponse getQunMembers(GetQunMembersRequest request);

    // Pairs with cancelShieldMsg; both send the same session-only body shape.
    @Post("/setShieldMsg")
    @Accept("application/json")
    SetShieldMsgResponse setShieldMsg(SetShieldMsgRequest request);

    @Post("/delQunMember")
    @Accept("application/json")
    DelQunMemberResponse delQunMember(DelQunMemberRequest request);

    @Post("/addQunMember")
    @Accept("application/json")
    AddQunMemberResponse addQunMember(AddQunMemberRequest request);

    @Post("/updateQunTopic")
    @Accept("application/json")
    UpdateQunTopicResponse updateQunTopic(UpdateQunTopicRequest request);

    @Post("/cancelShieldMsg")
    @Accept("application/json")
    CancelShieldMsgResponse cancelShieldMsg(CancelShieldMsgRequest request);

    // The reply type holds only BaseResponse, so Ret and ErrMsg are all a caller gets back.
    @Post("/isUserShieldApp")
    @Accept("application/json")
    IsUserShieldAppResponse isUserShieldApp(IsUserShieldAppRequest request);

    // Sends one Msg wrapped in PushRequest; the reply holds only the status.
    @Post("/push")
    @Accept("application/json")
    PushResponse push(PushRequest request);

    // This path uses a hyphen, unlike the camelCase paths of the other methods here.
    @Post("/create-qun")
    @Accept("application/json")
    CreateQunResponse createQun(CreateQunRequest request);

}
