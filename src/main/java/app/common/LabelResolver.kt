/*
 * Supplies the beacon's user-facing text, either straight from Android string resources or through
 * a three-way choice between a string resource, a server-supplied label set and a hard-coded
 * English default. The class holds one mutable LabelsConfigApi. The constructor seeds it from the
 * datastore's stored config when that config passes isValid, and setLabels can replace it later,
 * so each accessor reads whichever set is current at call time. Accessors built on resolveLabel
 * use a configured label only when the resource is blank; those calling resources.getString
 * directly never read the label set. Agent or bot names are passed through formatName before
 * resolution, and errorMessageForException maps a failure type to one of four error resources.
 */
package app.common

import android.content.res.Resources
import com.melvinia.beacon.internal.core.model.LabelsConfigApi
import com.melvinia.beacon.internal.presentation.extensions.formatName
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Takes Resources for every lookup and the datastore only for the single read in init; the
 * datastore is not kept as a field, so later changes to stored config reach this object only
 * through setLabels.
 */
public class LabelResolver(
    private val resources: Resources,
    datastore: BeaconDatastore
) {
    /**
     * Starts as a default-constructed LabelsConfigApi so accessors have a label set even when init
     * finds no valid config; any null or blank field in it falls through to the hard-coded default
     * in resolveLabel.
     */
    private var labelsConfig: LabelsConfigApi = LabelsConfigApi()

    init {
        // Read once, during construction; nothing here re-reads the datastore afterwards.
        val datastoreConfig = datastore.config()
        // An invalid stored config is ignored as a whole, leaving the default label set in place
        // rather than applying part of it.
        if (datastoreConfig.isValid()) {
            setLabels(datastoreConfig.labels)
        }
    }

    /**
     * Replaces the whole label set in one assignment with no merging, so a field that is null or
     * blank in the new set falls back to the resource or default even if the previous set had a
     * value. Strings already returned by accessors are not refreshed.
     */
    public fun setLabels(labels: LabelsConfigApi) {
        this.labelsConfig = labels
    }

    // A non-blank string resource wins over the configured label, which wins over the fallback.
    private fun resolveLabel(apiString: String?, resId: Int, fallbackString: String): String {
        // getString throws Resources.NotFoundException for an id with no resource; it is turned
        // into null so the lookup falls through to the configured or fallback text instead of
        // reaching the caller.
        val resourceString = try {
            resources.getString(resId)
        } catch (e: Resources.NotFoundException) {
            null
        }
        // isNullOrBlank treats whitespace as empty: with resource text "  " and apiString "Ask us"
        // the result is "Ask us"; with resource "  " and apiString null or "" it is the fallback
        // "Ask"; with any non-blank resource the configured value is never consulted. The chosen
        // string is returned untrimmed.
        return if (resourceString.isNullOrBlank()) {
            if (apiString.isNullOrBlank()) fallbackString else apiString
        } else {
            resourceString
        }
    }

    /**
     * Each resolveLabel accessor pairs one LabelsConfigApi field, one resource id and one English
     * default; changing any of the three affects only that label.
     */
    public fun respondWithinHours() = resolveLabel(
        labelsConfig.responseTime,
        R.string.hs_beacon_respond_within_hours,
        "We usually respond in a few hours"
    )

    public fun tryAgain() = resolveLabel(
        labelsConfig.tryAgain,
        R.string.hs_beacon_try_again,
        "Try again"
    )

    public fun weAreOnIt() = resolveLabel(
        labelsConfig.weAreOnIt,
        R.string.hs_beacon_we_are_on_it,
        "We're on it!"
    )

    public fun wereHereToHelp() = resolveLabel(
        labelsConfig.wereHereToHelp,
        R.string.hs_beacon_were_here_to_help,
        "Start a conversation"
    )

    public fun whatMethodWorks() = resolveLabel(
        labelsConfig.whatMethodWorks,
        R.string.hs_beacon_what_method_works,
        "What channel do you prefer?"
    )

    public fun sendAMessage() = resolveLabel(
        labelsConfig.sendAMessage,
        R.string.hs_beacon_send_a_message_title,
        "Send a message"
    )

    public fun ask() = resolveLabel(
        labelsConfig.ask,
        R.string.hs_beacon_ask,
        "Ask"
    )

    public fun search() = resolveLabel(
        labelsConfig.searchLabel,
        R.string.hs_beacon_search,
        "Search"
    )

    public fun howCanWeHelp() = resolveLabel(
        labelsConfig.howCanWeHelp,
        R.string.hs_beacon_what_help_with,
        "How can we help?"
    )

    public fun getInTouch() = resolveLabel(
        labelsConfig.getInTouch,
        R.string.hs_beacon_get_in_touch,
        "Get in touch"
    )

    public fun suggestedForYou() = resolveLabel(
        labelsConfig.suggestedForYou,
        R.string.hs_beacon_suggested_for_you,
        "Instant Answers"
    )

    public fun previousMessages() = resolveLabel(
        labelsConfig.previousMessages,
        R.string.hs_beacon_previous_messages,
        "Previous messages"
    )

    /**
     * The when branches are tested in order. SocketTimeoutException is a subclass of IOException,
     * so the timeout branch must stay first or timeouts would be reported as network errors.
     * Retrofit's HttpException is not an IOException, so it reaches its own branch; any other
     * Throwable maps to the unknown-error resource.
     */
    public fun errorMessageForException(exception: Throwable): String {
        val id = when (exception) {
            is SocketTimeoutException -> R.string.hs_beacon_error_timeout
            is IOException -> R.string.hs_beacon_error_network
            is HttpException -> R.string.hs_beacon_error_server
            else -> R.string.hs_beacon_error_unknown
        }
        // These error texts come only from resources; the label set plays no part, and there is no
        // catch around this lookup as there is in resolveLabel.
        return resources.getString(id)
    }

    /**
     * This and the other direct getString accessors bypass labelsConfig, so setLabels has no
     * effect on them, and a missing id would surface as Resources.NotFoundException to the caller.
     */
    public fun errorConfig(): String = resources.getString(R.string.hs_beacon_error_config)

    public fun errorConfigTitle(): String =
        resources.getString(R.string.hs_beacon_error_config_title)

    public fun openUnknownError(): String =
        resources.getString(R.string.hs_beacon_error_open_unknown)

    public fun openActivityNotFoundError(): String =
        resources.getString(R.string.hs_beacon_error_open_activity_not_found)

    public fun errorLoadingMore(): String =
        resources.getString(R.string.hs_beacon_error_loading_more)

    public fun confirmEmailToViewConversations(): String =
        resources.getString(R.string.hs_beacon_confirm_email_address_to_view_conversations)

    public fun customFieldDropdownLeaveBlank(): String =
        resources.getString(R.string.hs_beacon_customfield_dropdown_leave_blank)

    public fun customFieldSelectOption(): String =
        resources.getString(R.string.hs_beacon_customfield_select_option)

    /**
     * The two-argument getString formats the resource with fieldName as its argument, so the
     * resource's own placeholder decides where the name appears.
     */
    public fun customFieldsRequired(fieldName: String): String =
        resources.getString(R.string.hs_beacon_custom_fields_required, fieldName)

    /**
     * Separate from replyActionLabel, which reads a notification resource and ignores the label
     * set; the two can return different text.
     */
    public fun replyAction(): String = resolveLabel(
        labelsConfig.addReply,
        R.string.hs_beacon_reply,
        "Add a reply"
    )

    public fun replySent(): String = resources.getString(R.string.hs_beacon_reply_sent)

    public fun continueTo(): String = resources.getString(R.string.hs_beacon_continue_to)

    /**
     * Declared without a return type, so its type is inferred from getString rather than stated as
     * String like its neighbours.
     */
    public fun articleNotFound() = resources.getString(R.string.hs_beacon_error_article_not_found)

    public fun articleNotFoundGoBack() =
        resources.getString(R.string.hs_beacon_error_article_not_found_go_back)

    public fun articleErrorTitle() = resources.getString(R.string.hs_beacon_error_article_error_title)

    public fun docsArticleError(): String = resolveLabel(
        labelsConfig.docsArticleErrorText,
        R.string.hs_beacon_error_article,
        "There was a problem retrieving this article. Please double-check your internet connection and try again."
    )

    public fun docsSearchErrorText(): String = resolveLabel(
        labelsConfig.docsSearchErrorText,
        R.string.hs_beacon_error_article_search,
        "There was a problem retrieving articles. Please double-check your internet connection and try again."
    )

    public fun escalationQuestionFeedback(): String = resolveLabel(
        labelsConfig.escalationQuestionFeedback,
        R.string.hs_beacon_escalation_question_feedback,
        "Did this answer your question?"
    )

    public fun escalationThanksFeedback(): String = resolveLabel(
        labelsConfig.escalationThanksFeedback,
        R.string.hs_beacon_escalation_thanks_feedback,
        "Thanks for the feedback"
    )

    public fun escalationTalkTitle(): String = resolveLabel(
        labelsConfig.escalationTalkTitle,
        R.string.hs_beacon_escalation_talk_title,
        "Talk to us"
    )

    public fun escalationTalkText(): String = resolveLabel(
        labelsConfig.escalationTalkText,
        R.string.hs_beacon_escalation_talk_text,
        "Talk with a friendly member of our support team"
    )

    public fun escalationSearchTitle(): String = resolveLabel(
        labelsConfig.escalationSearchTitle,
        R.string.hs_beacon_escalation_search_title,
        "Keep searching"
    )

    public fun escalationSearchText(): String = resolveLabel(
        labelsConfig.escalationSearchText,
        R.string.hs_beacon_escalation_search_text,
        "Browse our help docs for an answer to your question"
    )

    public fun escalationWhatNext(): String = resolveLabel(
        labelsConfig.escalationWhatNext,
        R.string.hs_beacon_escalation_whats_next,
        "What next?"
    )

    public fun addYourMessageHere() = resolveLabel(
        labelsConfig.addYourMessageHere,
        R.string.hs_beacon_add_your_message_here,
        "Add your message here..."
    )

    public fun continueWriting() = resolveLabel(
        labelsConfig.continueEditing,
        R.string.hs_beacon_continue_writing,
        "Continue writing…"
    )

    public fun attachAFile() = resolveLabel(
        labelsConfig.attachAFile,
        R.string.hs_beacon_add_attachment,
        "Attach a file"
    )

    public fun attachmentError() = resolveLabel(
        labelsConfig.attachmentErrorText,
        R.string.hs_beacon_sorry_attachment_failed,
        "There was a problem uploading your attachment. Please try again in a moment."
    )

    /**
     * The size in the fallback is only wording; no size check happens here, so it has to be kept
     * in line with wherever the limit is enforced.
     */
    public fun attachmentSizeError() = resolveLabel(
        labelsConfig.attachmentSizeErrorText,
        R.string.hs_beacon_message_error_attachment_too_large,
        "Attachments may be no larger than 10MB"
    )

    public fun maxAttachmentsReached() =
        resources.getString(R.string.hs_beacon_chat_max_attachments_reached)

    /**
     * Formats the chat extension resource with ext; invalidAttachmentExtensionError below does the
     * same with a different resource, so the two texts can differ.
     */
    public fun invalidExtensionError(ext: String) =
        resources.getString(R.string.hs_beacon_chat_attachment_invalid_extension_error, ext)

    public fun discard() = resources.getString(R.string.hs_beacon_discard)

    public fun emailValidationLabel() = resolveLabel(
        labelsConfig.emailValidationLabel,
        R.string.hs_beacon_email_not_valid,
        "Please use a valid email address"
    )

    public fun estimatedUsuallyResponse(): String = resolveLabel(
        labelsConfig.messageConfirmationText,
        R.string.hs_beacon_estimated_usually_response,
        "You'll receive an email reply within a few hours."
    )

    /**
     * Shares its fallback text with howCanWeHelp but reads a different label field and resource,
     * so the two can diverge once either is configured.
     */
    public fun message() = resolveLabel(
        labelsConfig.messageLabel,
        R.string.hs_beacon_message,
        "How can we help?"
    )

    public fun messageButton() = resolveLabel(
        labelsConfig.messageButtonLabel,
        R.string.hs_beacon_message_button,
        "Message"
    )

    public fun nameLabel() = resolveLabel(
        labelsConfig.nameLabel,
        R.string.hs_beacon_name,
        "Name"
    )

    public fun nothingFound(): String = resolveLabel(
        labelsConfig.nothingFound,
        R.string.hs_beacon_nothing_found,
        "Hmm…"
    )

    /**
     * Uses the same resource id as nothingFound, so when hs_beacon_nothing_found is non-blank both
     * methods return that same text and this method's configured label and fallback are not used.
     */
    public fun docsSearchEmptyText(): String = resolveLabel(
        labelsConfig.docsSearchEmptyText,
        R.string.hs_beacon_nothing_found,
        "We couldn't find any articles that match your search."
    )

    public fun relatedArticles() = resolveLabel(
        labelsConfig.relatedArticles,
        R.string.hs_beacon_related_articles,
        "Related Articles"
    )

    public fun cantFindAnyArticles(): String = resolveLabel(
        labelsConfig.cantFindAnswer,
        R.string.hs_beacon_cant_find_any_articles,
        "We couldn't find any articles that match your question. Try searching a broader term or Get in Touch"
    )

    public fun tryBroaderTerm(): String = resolveLabel(
        labelsConfig.tryBroaderTerm,
        R.string.hs_beacon_article_search_empty_try_broader_term,
        "Try searching a broader term, or"
    )

    public fun subject(): String = resolveLabel(
        labelsConfig.subjectLabel,
        R.string.hs_beacon_subject,
        "Subject"
    )

    public fun emailLabel() = resolveLabel(
        labelsConfig.emailLabel,
        R.string.hs_beacon_email_address,
        "Email address"
    )

    /**
     * The following error texts are resource-only, so localisation comes solely from the resource
     * files.
     */
    public fun tooManyFilesError(): String =
        resources.getString(R.string.hs_beacon_message_error_too_many_files)

    public fun invalidLinkTapped(): String =
        resources.getString(R.string.hs_beacon_message_error_invalid_link_tapped)

    public fun invalidAttachmentExtensionError(ext: String): String =
        resources.getString(
            R.string.hs_beacon_message_error_invalid_attachment_extension,
            ext
        )

    /**
     * filename is inserted through the resource's format placeholder; downloading and uploading
     * use separate resources with the same argument.
     */
    public fun downloadingAttachmentError(filename: String): String =
        resources.getString(R.string.hs_beacon_message_error_downloading_attachment, filename)

    public fun uploadingAttachmentError(filename: String): String =
        resources.getString(R.string.hs_beacon_message_error_uploading_attachment, filename)

    /**
     * Channel id and name come from resources, so the id does not change when setLabels swaps the
     * label set.
     */
    public fun notificationChannelId(): String =
        resources.getString(R.string.hs_beacon_notification_channel_id)

    public fun notificationChannelName(): String =
        resources.getString(R.string.hs_beacon_notification_channel_name)

    public fun replyActionLabel() =
        resources.getString(R.string.hs_beacon_notification_reply_action_label)

    public fun markAsReadActionLabel() =
        resources.getString(R.string.hs_beacon_notification_mark_as_read_action_label)

    /**
     * The fallback ends with a space, and resolveLabel trims nothing, so that space is returned as
     * is; a configured or resource value needs its own trailing space to match.
     */
    public fun received(): String = resolveLabel(
        labelsConfig.received,
        R.string.hs_beacon_received,
        "Received. "
    )

    public fun viewAndUpdateMessage(): String = resolveLabel(
        labelsConfig.viewAndUpdateMessage,
        R.string.hs_beacon_view_and_update,
        "You can view and update your message in"
    )

    public fun justNow(): String = resolveLabel(
        labelsConfig.justNow,
        R.string.hs_beacon_just_now,
        "Just Now"
    )

    public fun notificationDefaultUsersName(): String =
        resources.getString(R.string.hs_beacon_notification_default_users_name)

    public fun conversationDefaultTitle(): String =
        resources.getString(R.string.hs_beacon_conversation_notification_default_title)

    public fun conversationDefaultAgentName(): String =
        resources.getString(R.string.hs_beacon_conversation_notification_default_agent_name)

    public fun conversationShowMore(): String =
        resources.getString(R.string.hs_beacon_conversation_show_more)

    public fun noPreviousMessagesError(): String =
        resources.getString(R.string.hs_beacon_message_error_no_previous_messages_found)

    public fun chatTapToRetry(): String = resources.getString(R.string.hs_beacon_chat_tap_to_retry)

    public fun chatEmailHint(): String = resources.getString(R.string.hs_beacon_chat_email_hint)

    public fun downloadingImageAttachment(): String =
        resources.getString(R.string.hs_beacon_chat_downloading_image_attachment)

    public fun downloadingImageAttachmentFailed(): String =
        resources.getString(R.string.hs_beacon_chat_downloading_image_attachment_failed)

    public fun chatViewConversation() =
        resources.getString(R.string.hs_beacon_chat_view_conversation)

    public fun you() = resolveLabel(
        labelsConfig.you,
        R.string.hs_beacon_you,
        "You"
    )

    /**
     * A null or blank name is replaced before formatting, so the same agentName reaches both the
     * configured text and the fallback. A non-blank resource still wins and gets no name at all,
     * because resolveLabel calls getString without format arguments.
     */
    public fun chatEnded(name: String?): String {
        val agentName = nameOrDefaultAgentName(name)
        return resolveLabel(
            labelsConfig.chatEnded.formatName(agentName),
            R.string.hs_beacon_chat_ended,
            "{{ name }} ended the chat".formatName(agentName)
        )
    }

    /**
     * Blank includes whitespace-only input, so "  " becomes the missing-agent resource text; any
     * other string, including one with surrounding spaces such as " A ", passes through unchanged.
     */
    private fun nameOrDefaultAgentName(name: String?): String = when {
        name.isNullOrBlank() -> chatAgentNameIfMissing()
        else -> name
    }

    /**
     * Separate from notificationChannelId and notificationChannelName, which read other resources;
     * chat and non-chat notifications can therefore use different channels.
     */
    public fun chatNotificationChannelId(): String =
        resources.getString(R.string.hs_beacon_chat_notification_channel_id)

    public fun chatNotificationChannelName(): String =
        resources.getString(R.string.hs_beacon_chat_notification_channel_name)

    public fun chatNotificationDefaultAgentName(): String =
        resources.getString(R.string.hs_beacon_chat_notification_default_agent_name)

    public fun chatNotificationInactivityTitle(): String =
        resources.getString(R.string.hs_beacon_chat_notification_inactivity_title)

    public fun attachmentImageDownload(): String =
        resources.getString(R.string.hs_beacon_chat_attachment_image_download)

    public fun attachmentDownloadingPleaseWait(filename: String): String =
        resources.getString(R.string.hs_beacon_attachment_downloading_please_wait, filename)

    public fun chatEndedTitle() = resources.getString(R.string.hs_beacon_chat_ended_title)

    public fun chatEndDialogHeader() =
        resources.getString(R.string.hs_beacon_chat_end_chat_dialog_header)

    /**
     * Heading and description for the unassigned case read their own label fields, distinct from
     * the success-case callout fields below.
     */
    public fun chatEndUnassignedHeading() = resolveLabel(
        labelsConfig.chatEndUnassignedCalloutHeading,
        R.string.hs_beacon_chat_end_chat_unassigned_header,
        "Sorry about that"
    )

    public fun chatEndUnassignedDescription() = resolveLabel(
        labelsConfig.chatEndUnassignedCalloutMessage,
        R.string.hs_beacon_chat_end_chat_description_unassigned,
        "It looks like nobody made it to your chat. We'll send you an email response as soon as possible."
    )

    public fun chatEndCalloutHeading() = resolveLabel(
        labelsConfig.chatEndCalloutHeading,
        R.string.hs_beacon_chat_end_chat_header_success,
        "All done!"
    )

    public fun chatEndCalloutMessage() = resolveLabel(
        labelsConfig.chatEndCalloutMessage,
        R.string.hs_beacon_chat_end_chat_description_success,
        "A copy of this conversation will land in your inbox shortly"
    )

    public fun chatEndCalloutLink() = resolveLabel(
        labelsConfig.chatEndCalloutLink,
        R.string.hs_beacon_chat_end_call_out_link,
        "Return home"
    )

    public fun chatEndWaitingMessage() = resolveLabel(
        labelsConfig.chatEndWaitingCustomerMessage,
        R.string.hs_beacon_chat_end_waiting_message,
        "Your question has been added to our email queue and we'll get back to you shortly."
    )

    public fun chatEndOptionEndChat() = resolveLabel(
        labelsConfig.endChat,
        R.string.hs_beacon_chat_end,
        "End chat"
    )

    public fun chatRatingCommentsPlaceholder(): String = resolveLabel(
        labelsConfig.chatRatingCommentsPlaceholder,
        R.string.hs_beacon_chat_rating_comments_placeholder,
        "Any additional feedback?"
    )

    public fun chatRatingButton() = resolveLabel(
        labelsConfig.chatRatingButton,
        R.string.hs_beacon_chat_rating_button,
        "Submit"
    )

    /**
     * Only the skip text bypasses the label set; the rating button and comments placeholder around
     * it can be overridden.
     */
    public fun chatRatingSkip() =
        resources.getString(R.string.hs_beacon_chat_rating_button_skip)

    /**
     * Same pattern as chatEnded: the name is defaulted through nameOrDefaultAgentName, then
     * formatted into both the configured label and the fallback before resolution.
     */
    public fun chatRatingLabel(agentName: String?): String {
        val name = nameOrDefaultAgentName(agentName)
        return resolveLabel(
            labelsConfig.chatRatingLabel.formatName(name),
            R.string.hs_beacon_chat_rating_label,
            "How was your chat with {{ name }}?".formatName(name)
        )
    }

    public fun chatAttachmentUploadError() =
        resources.getString(R.string.hs_beacon_chat_attachment_upload_error)

    public fun chatMessageFailed() =
        resources.getString(R.string.hs_beacon_chat_message_failed)

    public fun chatDownloadError() =
        resources.getString(R.string.hs_beacon_chat_download_error)

    public fun chatbotPromptEmail() = resolveLabel(
        labelsConfig.chatbotPromptEmail,
        R.string.hs_beacon_chat_bot_email_prompt,
        "Got it. Real quick, what’s your email address? We’ll use it for any follow-up messages."
    )

    public fun chatbotConfirmationMessage() = resolveLabel(
        labelsConfig.chatbotConfirmationMessage,
        R.string.hs_beacon_chat_bot_confirm_message,
        "Thanks! Someone from our team will jump into the chat soon."
    )

    public fun chatbotGreet() = resolveLabel(
        labelsConfig.chatbotGreet,
        R.string.hs_beacon_chat_bot_greet,
        "Hi there! You can begin by asking your question below. Someone will be with you shortly."
    )

    public fun chatbotName(): String = resolveLabel(
        labelsConfig.chatbotName,
        R.string.hs_beacon_chat_bot_name,
        "Help Bot"
    )

    public fun chatbotGenericError() = resolveLabel(
        labelsConfig.chatbotGenericErrorMessage,
        R.string.hs_beacon_chat_bot_generic_error,
        "Something went wrong sending your message, please try again in a few minutes."
    )

    public fun chatbotInactivityPrompt() = resolveLabel(
        labelsConfig.chatbotInactivityPrompt,
        R.string.hs_beacon_chat_bot_inactivity_prompt,
        "Since the chat has gone idle, I'll end this chat in a few minutes."
    )

    /**
     * Takes a non-null name and skips nameOrDefaultAgentName, so an empty or blank name is
     * formatted as given rather than replaced by the missing-agent text.
     */
    public fun chatbotAgentDisconnectedMessage(name: String): String {
        return resolveLabel(
            labelsConfig.chatbotAgentDisconnectedMessage.formatName(name),
            R.string.hs_beacon_chat_bot_agent_disconnected_message,
            "{{ name }} has disconnected from the chat. It’s possible they lost their internet connection, so I’m looking for someone else to take over. Sorry for the delay!".formatName(name)
        )
    }

    public fun chatNotificationAgentRepliedDefaultTitle() =
        resources.getString(R.string.hs_beacon_chat_notification_agent_replied_default_title)

    /**
     * Also the substitute name that nameOrDefaultAgentName uses for chatEnded and chatRatingLabel,
     * so changing this resource changes those messages too.
     */
    public fun chatAgentNameIfMissing(): String =
        resources.getString(R.string.hs_beacon_chat_agent_name_if_missing)

    /**
     * Like chatbotAgentDisconnectedMessage, it formats the caller's name directly with no
     * defaulting, so a blank name reaches both candidate texts unchanged.
     */
    public fun chatConnected(name: String): String = resolveLabel(
        labelsConfig.chatConnected.formatName(name),
        R.string.hs_beacon_chat_connected,
        "Connected to {{ name }}".formatName(name)
    )

    public fun chatButtonLabel(): String = resolveLabel(
        labelsConfig.chatButtonLabel,
        R.string.hs_beacon_chat_button,
        "Chat"
    )

    /**
     * The label field read here is beaconButtonChatMinimize; renaming the resource or method does
     * not change which field is used.
     */
    public fun chatMinimize(): String = resolveLabel(
        labelsConfig.beaconButtonChatMinimize,
        R.string.hs_beacon_chat_minimize,
        "Minimize chat"
    )

    public fun chatButtonDescription(): String = resolveLabel(
        labelsConfig.chatButtonDescription,
        R.string.hs_beacon_chat_button_description,
        "Talk to our team in real-time"
    )

    public fun chatAvailabilityChangeMessage() = resolveLabel(
        labelsConfig.chatAvailabilityChangeMessage,
        R.string.hs_beacon_chat_availability_change_message,
        "Our team's availability has changed and there's no longer anyone available to chat. Send us a message instead and we'll get back to you."
    )

    public fun chatHeadingTitle(): String = resolveLabel(
        labelsConfig.chatHeadingTitle,
        R.string.hs_beacon_chat_heading,
        "Chat with our team"
    )

    public fun chatHeadingSublabel(): String = resolveLabel(
        labelsConfig.chatHeadingSublabel,
        R.string.hs_beacon_chat_sub_label,
        "We’ll be with you soon"
    )

    public fun noTimeToWaitAround(): String = resolveLabel(
        labelsConfig.noTimeToWaitAround,
        R.string.hs_beacon_no_time_to_wait_around,
        "No time to wait around? We usually respond within a few hours"
    )

    public fun waitingForAnAnswer(): String = resolveLabel(
        labelsConfig.waitingForAnAnswer,
        R.string.hs_beacon_waiting_answer,
        "Waiting for an answer"
    )

    /**
     * Reads the label set's answer field, while the method and resource use the plural.
     */
    public fun answers() = resolveLabel(
        labelsConfig.answer,
        R.string.hs_beacon_answers,
        "Answers"
    )

    /**
     * As with received, the fallback keeps a trailing space that resolveLabel returns untouched.
     */
    public fun lastUpdated(): String = resolveLabel(
        labelsConfig.lastUpdated,
        R.string.hs_beacon_last_updated,
        "Last updated "
    )
}
