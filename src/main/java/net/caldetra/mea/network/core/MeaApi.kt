/*
 * Declares the Retrofit endpoints of the CMS. NetworkController.api builds the implementation
 * against the server address setting and adds the session header to each request. Callers wrap the
 * returned Call in a PCall to run it. Global endpoints take no convention, while convention
 * endpoints take its id as a path segment. POST bodies are serialized to JSON by the Gson
 * converter.
 */
package net.caldetra.mea.network.core

import net.caldetra.mea.model.greenDao.Convention
import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.VersionsResponse
import net.caldetra.mea.model.refac.beacon.BeaconTracking
import net.caldetra.mea.model.refac.config.ConfigData
import net.caldetra.mea.model.refac.event.EventRatingRequest
import net.caldetra.mea.model.refac.geofencing.GeofencingExport
import net.caldetra.mea.model.refac.geofencing.GeofencingRoleSelection
import net.caldetra.mea.model.refac.geofencing.GeofencingTask
import net.caldetra.mea.model.refac.offline.OfflineData
import net.caldetra.mea.model.refac.person.PersonsResponse
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.model.refac.push.PushRegistration
import net.caldetra.mea.model.refac.session.SessionRecoveryRequest
import net.caldetra.mea.model.refac.session.SessionResponse
import net.caldetra.mea.model.refac.survey.SurveyStatus
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The CMS calls of the app, relative to the server address setting. */
interface MeaApi {

    /**
     * lang selects the language of the returned texts, e.g. config?lang=de.
     */
    @GET("config")
    fun fetchGlobalConfig(@Query("lang") language: String): Call<ConfigData>

    @GET("versions")
    fun fetchGlobalVersions(): Call<VersionsResponse>

    /**
     * The answer is parsed straight into the greenDao Convention entities.
     */
    @GET("conventions")
    fun fetchConventions(): Call<List<Convention>>

    @GET("conventions/{conventionId}/config")
    fun fetchConventionConfig(@Path("conventionId") conventionId: String, @Query("lang") language: String): Call<ConfigData>

    /**
     * Returns the whole offline package of one convention, i.e. every row list of OfflineData in
     * one answer.
     */
    @GET("conventions/{conventionId}/offline")
    fun fetchOfflineData(@Path("conventionId") conventionId: String): Call<OfflineData>

    @GET("conventions/{conventionId}/versions")
    fun fetchConventionVersions(@Path("conventionId") conventionId: String): Call<VersionsResponse>

    /**
     * Without a since parameter the server sends all persons of the convention.
     */
    @GET("conventions/{conventionId}/persons")
    fun fetchPersons(@Path("conventionId") conventionId: String): Call<PersonsResponse>

    /**
     * This shares the path of fetchPersons, and since limits the answer to persons changed after
     * that time. The value is typically the timestamp that PersonQueries stored after the last
     * sync.
     */
    @GET("conventions/{conventionId}/persons")
    fun fetchPersonsByTimestamp(@Path("conventionId") conventionId: String, @Query("since") timestamp: String): Call<PersonsResponse>

    @POST("conventions/{conventionId}/ratings")
    fun sendEventRating(@Path("conventionId") conventionId: String, @Body eventRating: EventRatingRequest): Call<StatusResponse>

    /**
     * Unlike the other POSTs, the body comes first and conventionId second. Retrofit matches by
     * annotation, so the URL is unaffected, but callers must pass arguments in this order.
     */
    @POST("conventions/{conventionId}/beacons/tracking")
    fun trackBeacon(@Body beaconTracking: BeaconTracking, @Path("conventionId") conventionId: String): Call<StatusResponse>

    @POST("conventions/{conventionId}/geofencing/tasks")
    fun sendFinishedTask(@Path("conventionId") conventionId: String, @Body task: GeofencingTask): Call<StatusResponse>

    @POST("conventions/{conventionId}/geofencing/roles")
    fun sendGeofencingRole(@Path("conventionId") conventionId: String, @Body task: GeofencingRoleSelection): Call<StatusResponse>

    @POST("conventions/{conventionId}/geofencing/export")
    fun sendGeofencingExport(@Path("conventionId") conventionId: String, @Body exportTask: GeofencingExport): Call<StatusResponse>

    /**
     * uuid identifies the device, so the server can answer done for a survey this device has
     * already answered; SurveyHelper passes GlobalPreferences' UUID.
     */
    @GET("conventions/{conventionId}/surveys/{surveyId}")
    fun checkSurvey(@Path("conventionId") conventionId: String, @Path("surveyId") surveyId: Long, @Query("uuid") uuid: String): Call<SurveyStatus>

    @POST("push/registration")
    fun registerPush(@Body registration: PushRegistration): Call<StatusResponse>

    @GET("profile")
    fun fetchProfile(): Call<Profile>

    /**
     * This goes through the same client as every other call, so an existing non-empty session
     * identifier is still attached as X-Session.
     */
    @POST("session/recover")
    fun recoverSession(@Body request: SessionRecoveryRequest): Call<SessionResponse>
}
