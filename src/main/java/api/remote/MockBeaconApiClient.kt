/*
 * Serves canned responses for ApiClient calls so that screens can run without a network. Each
 * fixed JSON text in the companion object is parsed on demand through an adapter from
 * JsonMapper.mapper into the API model that the interface expects. Most calls first suspend for
 * 1.5 seconds through simulateDelay to mimic latency. Calls with no payload either just wait or
 * return a fixed id, true or CustomerStatus.UPDATED. Arguments such as ids, pages and queries
 * never change what is returned, and no state is kept between calls, so the calls may be made in
 * any order.
 */
package api.remote

import b.JsonParser
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.ArticleSearchResponseApi
import com.melvinia.beacon.internal.core.model.ArticleSuggestionsResponseApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.AgentsApi
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.BeaconConversationsApi
import com.melvinia.beacon.internal.domain.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.domain.model.ConversationApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadsApi
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.domain.model.CustomFieldApi
import com.melvinia.beacon.internal.domain.model.CustomerStatus
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.internal.domain.model.TokenApi
import com.melvinia.beacon.model.BeaconUser
import domain.Attachment
import domain.FormFieldValues
import okhttp3.ResponseBody
import json.JsonMapper
import kotlinx.coroutines.delay

/**
 * Each instance behaves the same, because all canned data lives in the companion object and no
 * method writes to it.
 */
class MockBeaconApiClient(private val parser: JsonParser) : ApiClient {
    /**
     * These strings are created once for the class and shared by every instance. They are raw
     * strings, so quotes inside them need no escaping, and the blank lines around some of them do
     * not affect parsing.
     */
    companion object {
        /**
         * Parsed again on every getAnonymousChatToken and getChatToken call, so both calls always
         * yield this same token string. Nothing here reads or checks its contents.
         */
        private val tokenJson = """
        {
            "token":"eyJ0eXAiOiJKV1QiLCJhbGciOiJIUzI1NiJ9.eyJzdWIiOiIyNlFwdGZNTVM4dHVrNnVPRTBocnpjZnRoYmNJRWpPODNBdTBnUFp0RzdDbHJJeE41eGFvZjFKdllnMjJSV2tldzRTcE1qSFJRRzkyV0JJQ2xGcEFwS2JSeTYvamsxcUNBMFVOelI5UnU2N2N1Lzk2QThlWllna2xHbTl3VjVHejRUcUFXUFZlWUM5cUdZY3VtNEJuUkZGNnFvQUZHRXlwOUJDMXVjV3FoZHhNT0tEZ3AzS0RKRUkzQXpKUmlreENEdzhQZHZDK0ZyK055UzRhK0VYSVBaM1NtRURtY3BReUY4bjBPRHZ3N1Vhekl5UGdmU2srNVRuSUJPNVFwYUZSOUMwN3JEakFiNmE2VXg5RERPS0tYTXdVSXlLdGhkRXpCUUZicEFiUE1kNVJ3MUhqWmxSc0VFRkx3NXdzckJTMlVaK2pNeWxSSzRGNGVxaEN5UHJRYXI3RzdkYTM0RmREeFdNVkJjQ1gxZ09razNIYm15NUpGR3hmS3h0ZVVndjNYK1NrZ3ZLR1ZFY2pKejJVKzNJdEtwODM4eXpjU09aQUZJQnY0a25jekxOM3JwazlOL0dHMktsTmlWT016RjJod0F0QkRMNndNVEQzcXlvUm9hT3NNeHpJUFlzOGw0MFZTOVp5U29PYzBJVEhzd0F1ZVN2TjFBQVk3NmkyNUd1ckNQZzJINjE1UDJyc2hFT2I0NmphaDdSTWF4eWNldlNmVy9ObHB4VmwyemlReXBWeVdId1hQSXpxdG1NZjl4SUptMkpVVzhJdUZvYUVJVVAyc3RTTEpGUFA5S0hzVGxobWI4dlFCV1FGcU1wcnBPSE5FUytNSUVzNlhHc3U5MHZhamozdU02L3l2dG9sUit1Nkx1LzJraWRQV2VEckR5bDQzMkVWZkVnUkpFNFFweDI0VjFycU44ZWR0YUVKK2hVTXhUMzlQZVkzMERGSU1RdXU0Kytjd3p1eTZuZXl4WGRFdVZWay8wQTBqalBCUW5lVlNnRks6Vm9KbE1RL3Rla0Jna1dOYyIsImlzcyI6ImJlYWNvbi1hcGkiLCJleHAiOjE1NTY3MTgxMDAsImlhdCI6MTU1NjcxNDUwMCwianRpIjoiOWU0MzczNmUtNjliNi00MWNkLWJiYTctN2U2MWUwZDcyMDc2In0.kJ1C4kE9EJfc6NCOIMgOSlkUj1Fn9V9-G5qBT_PA7uw"
        }
        """

        /**
         * Config returned by getBeaconConfig. Docs and messaging are both enabled and chat is on.
         * The contact form hides name and subject but allows attachments and custom fields.
         */
        private val beaconConfigJson = """
        {
            "id": "beaconId",
            "name":"Beacon 1",
            "display": {
                "style":"iconAndText",
                "text":"text label",
                "textAlign":"left",
                "iconImage":"beacon",
                "color":"#32a8d9",
                "position":"right",
                "zIndex":1050,
                "showPoweredBy":true
            },
            "docsEnabled":true,
            "messagingEnabled": true,
            "messaging": {
                "expectedResponseTime": "hrs",
                "authType":"basic",
                "chatEnabled":true,
                "contactForm":{
                    "showName":false,
                    "showSubject":false,
                    "allowAttachments":true,
                    "customFieldsEnabled":true
                }
            },
            "labels": {
                "searchLabel":"What can we help you with?",
                "noResultsLabel":"Our own text for no results"
            }
         }
        """

        /**
         * Article returned by getArticleById whatever id is asked for. It has an HTML text body
         * and two related entries, each with an id, a name and a url.
         */
        private val articleDetailsJson = """
            {
                "id":"52b467e9e4b0a3b4e5ec644c",
                "name":"Manage multiple Docs sites",
                "text":"<html><body><p> You might want to create different Docs ss.&nbsp</p></body></html>",
                "related":[
                    {
                        "id":"524db929e4b0c2199a391f39",
                        "name":"Email commands ",
                        "url":"http://docs.acmedesk.example/article/43-email-commands"
                    },
                    {
                        "id":"52b5b007e4b0a3b4e5ec64da",
                        "name":"How mailboxes work in Acme Desk",
                        "url":"http://docs.acmedesk.example/article/231-mailboxes"
                    }
                ],
                "url":"http://docs.acmedesk.example/article/229-multiple-docs-sites"
            }
        """

        /**
         * Five suggestion items. The first three have type article and carry an id, a name and a
         * url. The last two have type link and carry a url and text. getSuggestions maps them all
         * through the converter.
         */
        private val suggestionsJson = """
            {"items":[{"type":"article","suggestion":{"id":"54f0a3e8e4b086c0c096a1de","name":"Mock working with variables","url":"http://docs.samplecorp.example/article/468-variables"}},{"type":"article","suggestion":{"id":"525552b4e4b0fc33a10a7ca1","name":"Forward from Outlook.com and Office365","url":"http://docs.samplecorp.example/article/76-office-outlook-forwarding"}},{"type":"article","suggestion":{"id":"525216e7e4b00055e61de9d4","name":"Enable and respond to email notifications","url":"http://docs.samplecorp.example/article/67-email-notifications"}},{"type":"link","suggestion":{"url":"http://acmedesk.example","text":"Acme Desk"}},{"type":"link","suggestion":{"url":"http://bbc.co.uk","text":"BBC News"}}]}
        """

        /**
         * Search result for any query: two items, with paging that reports page 1 of 4, a page
         * size of 20 and 75 results. searchForArticles returns this same page for every page
         * argument, so only these two items are ever seen.
         */
        private val articleSearchJson = """
        {
           "items":[
              {
                 "id":"524db929e4b0c2199a391f39",
                 "name":"Mock Email commands ",
                 "preview":"Email commands allow you to update Acme Desk conversations via your email client...",
                 "url":"http://docs.acmedesk.example/article/43-email-commands"
              },
              {
                 "id":"52b5b007e4b0a3b4e5ec64da",
                 "name":"Mock How mailboxes work in Acme Desk",
                 "preview":"A mailbox in Acme Desk is like any other inbox: it holds email. Your support team will work ...",
                 "url":"http://docs.acmedesk.example/article/231-mailboxes"
              }
           ],
           "paging" : {
              "page" : 1,
              "pages" : 4,
              "pageSize" : 20,
              "count" : 75
           }
        }
        """

        /**
         * Conversation list for getConversations. Both entries use id 1234 and a thread count of
         * 5. Each has first and last thread previews, by a customer and a user, and two
         * participants. Paging reads page 1 of 4 with 75 in total, the same 75 that
         * conversationsCountJson reports.
         */
        private val conversationsJson = """
        {
           "items":[
              {
                 "id":1234,
                 "threadCount": 5,
                 "subject":"Mock I need help!",
                 "firstThread": {
                    "preview": "I’d like a refund for this month’s subscription as your service has been consistenly crashing",
                    "createdAt": "2015-06-12T11:39:00Z",
                    "createdBy": {
                        "type": "customer",
                        "name": "Hank Hollis",
                        "initials": "HH",
                        "image": "https://s3.amazonaws.com/dev.acmedesk.example/users/4.541.png"
                    }
                 },
                 "lastThread": {
                    "preview": "Mock Sorry About that, it looks like",
                    "createdAt": "2015-06-12T10:35:00Z",
                    "createdBy": {
                        "type": "user",
                        "name": "Dale Stroud",
                        "initials": "DS",
                        "image": "https://s3.amazonaws.com/dev.acmedesk.example/users/4.541.png"
                    }
                 },
                 "participants": [
                    {
                      "name":"Dale Stroud",
                      "initials":"DS",
                      "image":"https://cdn.acmedesk.example/users/120359.49685.png"
                    },
                    {
                      "name":"Ned Fallow",
                      "initials":"NF",
                      "image":"https://cdn.acmedesk.example/users/120359.49685.png"
                    }
                 ]
              },
              {
                 "id":1234,
                 "threadCount": 5,
                 "subject":"I need help!",
                 "firstThread": {
                    "preview": "I need help adding a team member",
                    "createdAt": "2015-06-12T11:39:00Z",
                    "createdBy": {
                        "type": "customer",
                        "name": "Hank Hollis",
                        "initials": "HH",
                        "image": "https://s3.amazonaws.com/dev.acmedesk.example/users/4.541.png"
                    }
                 },
                 "lastThread": {
                    "preview": "Sorry About that, it looks like",
                    "createdAt": "2015-06-12T10:35:00Z",
                    "createdBy": {
                        "type": "user",
                        "name": "Dale Stroud",
                        "initials": "DS",
                        "image": "https://s3.amazonaws.com/dev.acmedesk.example/users/4.541.png"
                    }
                 },
                 "participants": [
                    {
                      "name":"Dale Stroud",
                      "initials":"DS",
                      "image":"https://cdn.acmedesk.example/users/120359.49685.png"
                    },
                    {
                      "name":"Ned Fallow",
                      "initials":"NF",
                      "image":"https://cdn.acmedesk.example/users/120359.49685.png"
                    }
                 ]
              }
           ],
           "paging" : {
              "page" : 1,
              "pages" : 4,
              "pageSize" : 20,
              "count" : 75
           }
        }


            """

        /**
         * Threads for getConversationThreads: three message items, all with author type self and
         * no attachments, ordered newest first by createdAt. Paging reports page 3 of 4, page size
         * 10 and count 32, whatever page is requested.
         */
        private val conversationThreadsJson = """
           {
            "items": [{
                "id": 1637063678,
                "createdAt": "2018-06-08T09:19:16.000Z",
                "body": "Best",
                "type": "message",
                "customerViewed": false,
                "preview": "Best",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.acmedesk.example/customer-avatar/07.png"
                },
                "attachments": []
            }, {
                "id": 1637059200,
                "createdAt": "2018-06-08T09:16:11.000Z",
                "body": "Test",
                "type": "message",
                "customerViewed": false,
                "preview": "Test",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.acmedesk.example/customer-avatar/07.png"
                },
                "attachments": []
            }, {
                "id": 1637034514,
                "createdAt": "2018-06-08T08:59:46.000Z",
                "body": "This is a ALLL my message",
                "type": "message",
                "customerViewed": false,
                "preview": "This is a ALLL my message",
                "createdBy": {
                    "type": "self",
                    "name": "Sam",
                    "initials": "S",
                    "image": "https://cdn.acmedesk.example/customer-avatar/07.png"
                },
                "attachments": []
            }],
            "paging": {
                "page": 3,
                "pages": 4,
                "pageSize": 10,
                "count": 32
            }
        }
        """

        /**
         * Single conversation for getConversation. It has a subject, two participants and a
         * firstThread, plus a nested threads page of two items with ids 1234 and 1235. Each of
         * those items has one attachment with id 1, and the nested paging reads page 1 of 4.
         */
        private val conversationJson = """
        {
          "id":1234,
          "subject":"I need help!",
          "participants": [
            {
              "name":"Dale Stroud",
              "initials":"DS",
              "image":"https://media.acmedesk.example/users/1.1.jpg"
            },
            {
              "name":"Ned Fallow",
              "initials":"NF",
              "image":"https://media.acmedesk.example/users/1.2.jpg"
            }
           ],
           "firstThread": {
               "id":1234,
               "createdAt": "2016-09-20T13:25:06Z",
               "body": "Hello can you help me please ...",
               "createdBy": { "type": "user", "name": "Dale Stroud", "initials": "DS" }
           },
           "threads": {
               "items":[
                {
                   "id":1234,
                   "createdAt": "2016-09-20T13:25:06Z",
                   "body": "Hello can you help me please ...",
                   "createdBy": {
                      "type": "user",
                      "name": "Dale Stroud",
                      "initials": "DS",
                      "image": "https://s3.amazonaws.com/dev.acmedesk.example/users/4.541.png"
                    },
                    "attachments" : [ {
                      "id" : 1,
                      "createdAt" : "2015-06-12T11:39:00Z",
                      "mimeType" : "mime type",
                      "filename" : "file.jpg"
                    }]
                },
                {
                   "id":1235,
                   "createdAt": "2016-09-20T13:25:06Z",
                   "body": "Of course sir, what do you need?",
                   "createdBy": {
                      "type": "user",
                      "name": "Dirk Garner",
                      "initials": "DG",
                      "image": "https://cdn.acmedesk.example/users/120359.49685.png"
                    },
                    "attachments" : [ {
                      "id" : 1,
                      "createdAt" : "2015-06-12T11:39:00Z",
                      "mimeType" : "mime type",
                      "filename" : "file.jpg"
                    }]
                }
             ],
             "paging" : {
                "page" : 1,
                "pages" : 4,
                "pageSize" : 20,
                "count" : 75
             }
          }
        }
        """

        /**
         * Five agents, each with a name, initials and an image url, returned as a list by
         * getAgents.
         */
        private val agentsJson = """
        {
            "items": [
                {
                    "name": "Alma Fenn",
                    "initials": "AF",
                    "image": "https://s3.amazonaws.com/dev.acmedesk.example/users/4338.494.jpg"
                },
                {
                    "name": "Ben Sutter",
                    "initials": "BS",
                    "image": "https://s3.amazonaws.com/dev.acmedesk.example/users/4359.536.jpg"
                },
                {
                    "name": "Bart Tolley",
                    "initials": "BT",
                    "image": "https://s3.amazonaws.com/dev.acmedesk.example/users/4351.538.jpg"
                },
                {
                    "name": "Cleo Ingram",
                    "initials": "CI",
                    "image": "https://1.gravatar.com/avatar/0123456789abcdef0123456789abcdef"
                },
                {
                    "name": "Cody Barrow",
                    "initials": "CB",
                    "image": "https://s3.amazonaws.com/dev.acmedesk.example/users/4351.538.jpg"
                }
            ]
        }
        """

        /**
         * Two custom fields for getCustomFields. Field 5 is an optional single-line field with an
         * empty options list. Field 2 is a required dropdown whose options have ids 1 and 5.
         */
        private val customFieldsJson = """
        {
            "items": [{
              "id":5,
              "required":false,
              "type":"singleline",
              "name":"Trello Card",
              "options":[]
           },
           {
              "id":2,
              "required":true,
              "type":"dropdown",
              "name":"Favorite Color",
              "options":[
                 {
                    "id":1,
                    "label":"red"
                 },
                 {
                    "id":5,
                    "label":"blue"
                 }
              ]
           }
        ]
        }
            """

        /**
         * Wrapper holding only a count of 75. getConversationsCount unwraps it to the plain Int
         * 75.
         */
        private val conversationsCountJson = """
            {
                "count" : 75
            }
            """
    }

    /**
     * Suspends the calling coroutine for 1500 ms without blocking its thread, so each caller waits
     * about 1.5 seconds before getting its canned result. Because delay is cancellable, a
     * cancelled caller stops here with a CancellationException before any result is built.
     */
    private suspend fun simulateDelay() {
        delay(1500)
    }

    override suspend fun downloadAttachment(attachmentUrl: String): ResponseBody {
        throw RuntimeException("MOCK not implemented")
    }

    override suspend fun getConversation(id: String): ConversationApi {
        simulateDelay()
        // The id argument is ignored, so every call gives conversationJson parsed to
        // ConversationApi. The !! turns a null parse result into a NullPointerException instead of
        // passing null on.
        return JsonMapper.mapper.adapter(ConversationApi::class.java).fromJson(conversationJson)!!
    }

    override suspend fun sendReply(conversationId: String, message: String, attachments: List<String>) {
        // Only waits. The message and attachments are not stored, so a later getConversation still
        // returns the same two threads.
        simulateDelay()
    }

    override suspend fun getBeaconConfig(): BeaconConfigApi {
        simulateDelay()
        // Same parse-then-force pattern: a null parse result throws NullPointerException rather
        // than returning a null config.
        return JsonMapper.mapper.adapter(BeaconConfigApi::class.java).fromJson(beaconConfigJson)!!
    }

    override suspend fun submitArticleFeedback(articleId: String, feedback: ArticleFeedbackBodyApi) {
        // Waits and then discards the feedback; nothing is recorded for the article.
        simulateDelay()
    }

    override suspend fun createConversation(
        formFieldValues: FormFieldValues,
        customFieldValues: List<CustomFieldValue>,
        events: List<TimelineEvent>,
        sessionAttributes: Map<String, String>
    ): String {
        // All four inputs are ignored. Every call returns the same id, so two created
        // conversations cannot be told apart by it.
        simulateDelay()
        return "MOCK_CONVO_ID"
    }

    override suspend fun uploadAttachment(attachment: Attachment): String {
        // Returns the fixed MOCK_ATTACHMENT_ID for any attachment, so uploading three files yields
        // three identical ids.
        simulateDelay()
        return "MOCK_ATTACHMENT_ID"
    }

    override suspend fun getArticleById(articleId: String): ArticleDetailsApi {
        simulateDelay()
        // Returns the same article whatever articleId is passed.
        return JsonMapper.mapper.adapter(ArticleDetailsApi::class.java).fromJson(articleDetailsJson)!!
    }

    override suspend fun getConversationsCount(): Int {
        simulateDelay()
        // Parses the wrapper and returns its count field, giving 75. The !! throws
        // NullPointerException if the parse yields null.
        return JsonMapper.mapper.adapter(BeaconConversationsCountApi::class.java)
            .fromJson(conversationsCountJson)!!.count
    }

    override suspend fun getConversations(page: Int): BeaconConversationsApi {
        simulateDelay()

        // page is never read. Calling with pages 1, 2 and 3 yields the same two conversations each
        // time, and the paging block keeps saying page 1 of 4.
        return JsonMapper.mapper.adapter(BeaconConversationsApi::class.java).fromJson(conversationsJson)!!
    }

    override suspend fun getConversationThreads(id: String, page: Int): ConversationThreadsApi {
        simulateDelay()
        // Both id and page are ignored. Any conversation and any page return the same three
        // threads, marked as page 3.
        return JsonMapper.mapper.adapter(ConversationThreadsApi::class.java).fromJson(conversationThreadsJson)!!
    }

    override suspend fun searchForArticles(query: String, page: Int): ArticleSearchResponseApi {
        // The parse happens before the delay, so a parse error surfaces at once without waiting.
        // The nullable result is held across the delay and only forced with !! at the return.
        val articleSearchResponseApi =
            JsonMapper.mapper.adapter(ArticleSearchResponseApi::class.java).fromJson(articleSearchJson)
        simulateDelay()
        return articleSearchResponseApi!!
    }

    override suspend fun getSuggestions(): List<ArticleApi> {
        // Parses first, then builds the converter and waits. A null parse result or null items
        // gives an empty list rather than an error. Otherwise each item is mapped one to one, so
        // the five items in suggestionsJson give a list of five ArticleApi values.
        val responseApi =
            JsonMapper.mapper.adapter(ArticleSuggestionsResponseApi::class.java).fromJson(suggestionsJson)
        val converter = BeaconArticlesSuggestionConverter()
        simulateDelay()
        return (responseApi?.items ?: emptyList()).map { converter.map(it) }
    }

    override suspend fun getAnonymousChatToken(): String {
        // Returns without calling simulateDelay. The anonymous_chat_token fallback applies only
        // when the parse result or its token is null.
        return JsonMapper.mapper.adapter(TokenApi::class.java).fromJson(tokenJson)?.token
            ?: "anonymous_chat_token"
    }

    override suspend fun downloadThreadAttachment(conversationId: String, attachmentId: String): ResponseBody {
        simulateDelay()
        throw RuntimeException("MOCK not implemented")
    }

    override suspend fun subscribeToConversation(id: String): Boolean {
        // Reports success after the delay for any id; no call ever returns false.
        simulateDelay()
        return true
    }

    override suspend fun getAgents(): List<BeaconAgent> {
        simulateDelay()
        // A null parse result and a null items field both end in a NullPointerException here,
        // because the ?. chain ends in !!. getSuggestions, by contrast, falls back to an empty
        // list.
        return JsonMapper.mapper.adapter(AgentsApi::class.java).fromJson(agentsJson)?.items!!
    }

    override suspend fun getCustomFields(): List<CustomField> {
        simulateDelay()
        // Same ?. then !! pattern as getAgents. On success the list holds the two fields from
        // customFieldsJson, in that order.
        return JsonMapper.mapper.adapter(CustomFieldApi::class.java).fromJson(customFieldsJson)?.items!!
    }

    override suspend fun markThreadAsRead(conversationId: String, threadId: String) {
        // Only waits. Read state is not kept, so the threads parsed later still show
        // customerViewed as false.
        simulateDelay()
    }

    override suspend fun registerPushToken(token: String): Boolean {
        // Returns true after the delay for any token string, so registration always looks
        // successful to the caller.
        simulateDelay()
        return true
    }

    override suspend fun identifyCustomer(beaconUser: BeaconUser): CustomerStatus {
        // Returns CustomerStatus.UPDATED for every user after the delay; no other status value is
        // ever produced here.
        simulateDelay()
        return CustomerStatus.UPDATED
    }

    /**
     * Like getAnonymousChatToken, this returns at once without a delay and yields the same token from
     * tokenJson. The name argument has no effect on the result. The "chat_token" fallback is used
     * only when the parsed object or its token field is null.
     */
    override suspend fun getChatToken(name: String): String {
        return JsonMapper.mapper.adapter(TokenApi::class.java).fromJson(tokenJson)?.token
            ?: "chat_token"
    }

}
