/*
 * Ticket-bearing call to user.getNewTasks with no parameters; its reply parses into
 * GetNewTasksResponse.
 */
package com.cyvolio.shortvideo.api.user;

import com.michael.corelib.internet.core.annotations.RestMethodUrl;
import com.cyvolio.shortvideo.api.ShortVideoRequestBase;
import com.cyvolio.shortvideo.api.annotations.NeedTicket;

@RestMethodUrl("user.getNewTasks")
@NeedTicket
public class GetNewTasksRequest extends ShortVideoRequestBase<GetNewTasksResponse> {

}
