/*
 * REST client contract for contacts, members, avatar, update check and tenants. Each blocking
 * method POSTs its request as JSON and reads a JSON reply through Jackson, with
 * HttpBasicAuthenticatorInterceptor on every call. @Rest names no root URL, so setRootUrl from
 * RestClientRootUrl has to be called before any method runs. Calls must stay off the main thread.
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

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.androidannotations.api.rest.RestClientRootUrl;
import org.androidannotations.api.rest.RestClientSupport;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * Contact, member and tenant calls of the app message service. The root URL is set by
 * com.rallato.app.rest.Appmsgsrv8094Proxy; getTenantList is served under the tenant root.
 */
@Rest(converters = {MappingJackson2HttpMessageConverter.class},
        interceptors = {HttpBasicAuthenticatorInterceptor.class})
public interface Appmsgsrv8094 extends RestClientErrorHandling, RestClientRootUrl, RestClientSupport {

    // The body's StarFriend value is sent as given; Member marks 1 as a starred contact.
    @Post("/addOrRemoveContact")
    @Accept("application/json")
    AddOrRemoveContactResponse addOrRemoveContact(AddOrRemoveContactRequest request);

    // The reply carries an isUpdate flag and a Msg alongside the status.
    @Post("/checkUpdate")
    @Accept("application/json")
    CheckUpdateResponse checkUpdate(CheckUpdateRequest request);

    @Post("/getApplicationList")
    @Accept("application/json")
    GetApplicationListResponse getApplicationList(GetApplicationListRequest request);

    @Post("/getMember")
    @Accept("application/json")
    GetMemberResponse getMember(GetMemberRequest request);

    // All methods share one root, so it must point at the tenant root when this runs and be
    // changed back before the other calls.
    @Post("/getTenantList")
    @Accept("application/json")
    GetTenantListResponse getTenantList(GetTenantListRequest request);

    // The body includes the file server's ResponseUpload, so the upload has to finish before this
    // call.
    @Post("/setUserAvatar")
    @Accept("application/json")
    SetUserAvatarResponse setUserAvatar(SetUserAvatarRequest request);

    // Sends only mobile and tel besides the session fields.
    @Post("/setUserInfo")
    @Accept("application/json")
    SetUserInfoResponse setUserInfo(SetUserInfoRequest request);

}
