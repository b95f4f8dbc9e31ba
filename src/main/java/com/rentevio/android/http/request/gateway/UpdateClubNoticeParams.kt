/*
 * Adds an id field to the fields inherited from ClubNoticeParams.
 */
package com.rentevio.android.http.request.gateway

class UpdateClubNoticeParams : ClubNoticeParams(){
    var id = ""
}
