/*
 * Builds the display items for one exam question from the local SQL store. fetchObjectsWithParams
 * produces a question map, with its body and rationale wrapped in an HTML asset template, its
 * media, references and correct letter, followed by answer-variant maps lettered by position.
 * getObjectsWithParameters then marks each item with the user's attempt status from
 * ChestUserAttemptsEndpoint and flags the variant chosen in the mock exam's current attempt.
 * applyingHTMLTemplate inlines fetched bitmaps as base64 data so the HTML needs no further image
 * loading, and a single lazily built instance serves every caller.
 */
package com.evnotra.aao.data.sync.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.evnotra.aao.ui.activity.ChestMockExamsActivity;
import com.evnotra.ammoshell.utils.AMAssetsUtils;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.roboguice.shaded.goole.common.base.Function;

public class ChestSingleQuestionEndpoint extends ChestAbstractEndpoint {

    /**
     * Created on the first getInstance call and reused afterwards; it wraps the application
     * context, so it does not keep any Activity alive.
     */
    private static ChestSingleQuestionEndpoint instance;

    public static ChestSingleQuestionEndpoint getInstance(Context context) {
        if (instance == null) {
            instance = new ChestSingleQuestionEndpoint(context.getApplicationContext());
        }
        return instance;
    }

    private ChestSingleQuestionEndpoint(Context context) {
        super(context);
    }

    /**
     * Reads examID, questionID and contentType from parameters; contentType is dereferenced only
     * when a variant matches the selected answer, so it must be present in that case.
     */
    public List<HashMap<String, Object>> getObjectsWithParameters(Map<String, String> parameters) {
        List<HashMap<String, Object>> items = fetchObjectsWithParams(parameters);

        HashMap<String, Object> mockExam = ChestMockExamsEndpoint.getInstance(context).userExamWithID(parameters.get("examID"));
        List<HashMap<String, Object>> existingAnswers = new ArrayList<>();
        if (mockExam != null) {
            // The exam map is expected to hold a currentAttempt map whose answers entry is a list
            // of answer maps.
            existingAnswers = (List<HashMap<String, Object>>) ((HashMap<String, Object>) mockExam.get("currentAttempt")).get("answers");
        }
        List<HashMap<String, Object>> relatedAnswers = new ArrayList<>();
        // Keeps only this question's answers in list order, so the last kept entry is the most
        // recent one in that list, e.g. [q1→idB, q2→idX, q1→idC] gives idC.
        for (HashMap<String, Object> answer : existingAnswers) {
            if (answer.get("questionID") != null && answer.get("questionID").equals(parameters.get("questionID"))) {
                relatedAnswers.add(answer);
            }
        }
        // The last answer given to this question is the selected one
        String selectedAnswerID = null;
        if (relatedAnswers.size() > 0) {
            Object obj = relatedAnswers.get(relatedAnswers.size() - 1).get("answerID");
            if (obj != null) {
                selectedAnswerID = obj.toString();
            }
        }

        for (HashMap<String, Object> item : items) {
            // Attempts are looked up by each item's own _id, so the question row uses the question
            // id and each variant uses its variant id; attempted is true only when an answerID is
            // stored, and answerStatus falls back to an empty string.
            HashMap<String, Object> userAnswer = ChestUserAttemptsEndpoint.getInstance(context).existingUserAttemptWithID(item.get("_id").toString());
            item.put("attempted", userAnswer != null && userAnswer.get("answerID") != null);
            item.put("answerStatus", userAnswer != null && userAnswer.get("answerResult") != null ? userAnswer.get("answerResult") : "");

            // isSelected is set only for the matching variant in normal or review mode; every
            // other item simply lacks the key rather than holding false.
            if (item.get("contentType").equals("answerVariant") && selectedAnswerID != null && selectedAnswerID.equals(item.get("_id")) &&
                    (parameters.get("contentType").equals(ChestMockExamsActivity.MOCK_EXAM_NORMAL) || (parameters.get("contentType").equals(ChestMockExamsActivity.MOCK_EXAM_REVIEW)))) {
                item.put("isSelected", true);
            }
        }

        return items;
    }

    /**
     * Returns an empty list when collection ids or products are missing or the question row is
     * absent; otherwise the question map comes first, then the variants in position order.
     */
    private List<HashMap<String, Object>> fetchObjectsWithParams(Map<String, String> parameters) {
        List<HashMap<String, Object>> items = new ArrayList<>();


        String examID = null;
        if (parameters.get("examID") != null) {
            examID = parameters.get("examID");
        }
        // Defaults to an empty string so the quote escaping in the queries below never sees null.
        String questionID = "";
        if (parameters.get("questionID") != null) {
            questionID = parameters.get("questionID");
        }

        String collectionIds = getCollectionIds();
        String products = getProducts(getProductCodes());

        // Collection ids and products only gate the fetch here; when either is null or empty, no
        // query runs.
        if (collectionIds == null || collectionIds.isEmpty() || products == null || products.isEmpty()) {
            return items;
        }

        // Fetch question
        HashMap<String, Object> question = null;

        String correctAnswerID = null;
        List<HashMap<String, Object>> answerVariants = null;

        // Letters follow the variant position order, so only the first six variants get a letter.
        String[] variantIDs = new String[]{"A", "B", "C", "D", "E", "F"};

        // Fetch variants
        answerVariants = callSync(String.format("SELECT _id AS _id, text AS answer, isCorrect, 'answerVariant' AS contentType FROM qaAnswerVariant av WHERE question_id = '%s' ORDER BY position ASC", questionID.replace("'", "''")));
        // Index comes from indexOf on the query result, e.g. third row with isCorrect "1" gets
        // letter C and makes correctAnswerID C; a seventh variant gets no letter and can never
        // become the correct answer, and if several are marked correct the last lettered one wins.
        for (HashMap<String, Object> hash : answerVariants) {
            int i = answerVariants.indexOf(hash);
            if (i < variantIDs.length) {
                String vID = variantIDs[i];
                hash.put("letter", vID);

                // Comparing the string form accepts both an integer 1 and a text "1" column value.
                if (hash.get("isCorrect") != null && hash.get("isCorrect").toString().equals("1")) {
                    correctAnswerID = vID;
                }
            }
        }

        List<HashMap<String, Object>> refs = callSync(String.format("SELECT * FROM qaReference WHERE question_id = '%s' ORDER BY position ASC", questionID.replace("'", "''")));

        List<Object> references = new ArrayList<>();
        // Each reference keeps an optional title and a screens list built from string-valued
        // columns in the order Journal, PubMed, DOI; a reference with neither title nor screens is
        // dropped.
        for (HashMap<String, Object> hash : refs) {
            HashMap<String, Object> obj = new HashMap<>();

            // Title
            Object title = hash.get("reference");
            if (title != null) {
                obj.put("title", title);
            }

            // Screens
            List<Object> screens = new ArrayList<>();
            if (hash.get("journalScreen") != null && hash.get("journalScreen") instanceof String) {
                HashMap<String, Object> journalScreen = new HashMap<>();
                journalScreen.put("title", "Journal");
                journalScreen.put("src", hash.get("journalScreen").toString());
                screens.add(journalScreen);
            }
            if (hash.get("pubMedScreen") != null && hash.get("pubMedScreen") instanceof String) {
                HashMap<String, Object> pubmedScreen = new HashMap<>();
                pubmedScreen.put("title", "PubMed");
                pubmedScreen.put("src", hash.get("pubMedScreen").toString());
                screens.add(pubmedScreen);
            }
            if (hash.get("doiScreen") != null && hash.get("doiScreen") instanceof String) {
                HashMap<String, Object> doiScreen = new HashMap<>();
                doiScreen.put("title", "DOI");
                doiScreen.put("src", hash.get("doiScreen").toString());
                screens.add(doiScreen);
            }
            if (screens.size() > 0) {
                obj.put("screens", screens);
            }

            if (obj.size() > 0) {
                references.add(obj);
            }
        }

        // The topics column is the comma-joined names from GROUP_CONCAT of topics linked through
        // qaTaxonomyTopicQuestion, ordered by topic position, or an empty string via IFNULL when
        // none exist.
        question = callLastObjectSync("SELECT _id, number, q.questionBody AS question, q.rationaleBody AS rationale, q.collection_id AS collectionID, IFNULL((SELECT GROUP_CONCAT(tt_name) FROM (SELECT tt._id AS tt_id, tt.name AS tt_name, tt.position AS tt_position FROM qaTaxonomyTopic tt WHERE tt_id IN (SELECT DISTINCT topic_id FROM qaTaxonomyTopicQuestion WHERE question_id IN (_id)) ORDER BY tt_position ASC)), '') AS topics, 'question' AS contentType FROM qaQuestion q" +
                " WHERE _id = '" + questionID.replace("'", "''") + "'");

        // When no question row exists, nothing is added, so the already fetched variants are
        // discarded too.
        if (question != null) {
            // Fetch media
            final List<HashMap<String, Object>> media = callSync(String.format("SELECT * FROM qaMedia WHERE question_id = '%s' ORDER BY position ASC, title ASC ", questionID.replace("'", "''")));

            // Get question media
            List<HashMap<String, Object>> qImages = this.filterArray(media, new Function<HashMap<String, Object>, HashMap<String, Object>>() {
                @Override
                public HashMap<String, Object> apply(HashMap<String, Object> input) {
                    if (input.get("section") != null && input.get("section").equals("question")) {
                        return input;
                    }

                    return null;
                }
            });
            List<HashMap<String, Object>> aImages = this.filterArray(media, new Function<HashMap<String, Object>, HashMap<String, Object>>() {
                @Override
                public HashMap<String, Object> apply(HashMap<String, Object> input) {
                    if (input.get("section") != null && input.get("section").equals("answer")) {
                        return input;
                    }

                    return null;
                }
            });

            // Add media
            question.put("questionImages", qImages);
            question.put("answerImages", aImages);

            // Applying html template to question body
            String htmlBody = applyingHTMLTemplate(question.get("question").toString(), "aga-html-template.html", qImages);
            // Applying html template to rationale body
            String rationaleBody = applyingHTMLTemplate(getQuestionField(question, "rationale", "").toString(), "aga-html-template.html", aImages);

            // applyingHTMLTemplate hands back its input when the template or body is empty, so
            // null can still come out and is replaced by an empty string.
            question.put("question", htmlBody != null ? htmlBody : "");
            question.put("rationale", rationaleBody != null ? rationaleBody : "");
            if (correctAnswerID != null) {
                question.put("correctAnswer", correctAnswerID);
            }

            if (references.size() > 0) {
                question.put("references", references);
            }

            // The assessment is taken from the attempt stored under the question id itself.
            HashMap<String, Object> userAttempt = ChestUserAttemptsEndpoint.getInstance(context).existingUserAttemptWithID(questionID);
            if (userAttempt != null && userAttempt.get("assessment") != null) {
                question.put("assessment", userAttempt.get("assessment"));
            }

            // Callers rely on this order: the question map first, then the variants.
            items.add(question);
            items.addAll(answerVariants);
        }


        return items;
    }

    /**
     * Returns defaultValue both when the key is absent and when it maps to null.
     */
    private Object getQuestionField(Map<String, Object> question, String key, Object defaultValue) {
        return (question.get(key) != null ? question.get(key) : defaultValue);
    }

    /**
     * Gives an empty string when the question is unknown or has no collection_id.
     */
    public String getCollectionIdForQuestion(String qid) {
        HashMap<String, Object> collection = callLastObjectSync(String.format("select collection_id from qaQuestion where _id='%s'", qid.replace("'", "''")));
        return (collection != null && collection.get("collection_id") != null ? collection.get("collection_id").toString() : "");
    }

    /**
     * Two lookups: the question's collection_id, then the full qaCollection row; returns null when
     * the question is unknown.
     */
    public HashMap<String, Object> getCollectionForQuestion(String qid) {
        HashMap<String, Object> collection = callLastObjectSync(String.format("select collection_id from qaQuestion where _id='%s'", qid.replace("'", "''")));
        if (collection == null) {
            return null;
        }

        return callLastObjectSync(String.format("select * from qaCollection where _id='%s'", collection.get("collection_id").toString().replace("'", "''")));
    }

    /**
     * Loads the template asset; only when both body and template are non-empty does it normalise
     * spaces, build media blocks and substitute {CONTENT}, otherwise htmlBody is returned
     * unchanged.
     */
    private String applyingHTMLTemplate(String htmlBody, String templatePath, List<HashMap<String, Object>> medias) {
        String result = htmlBody;
        String htmlTemplate = AMAssetsUtils.getContent(context, templatePath);

        if (htmlBody != null && !htmlBody.isEmpty() && htmlTemplate != null && !htmlTemplate.isEmpty()) {
            // Both the raw no-break-space character and its numeric entity become plain spaces.
            String content = htmlBody.replaceAll("\u00A0", " ").replaceAll("&#160;", " ");

            if (medias != null && medias.size() > 0) {
                List<String> additionalMediaHTMLs = new ArrayList<>();
                for (HashMap<String, Object> media : medias) {
                    String src = media.get("src").toString();
                    try {
                        // On a decoding failure src keeps its raw value.
                        src = URLDecoder.decode(src, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // Only image and video media are rendered; any other type is skipped entirely.
                    if (!(media.get("type").equals("image") || media.get("type").equals("video"))) {
                        continue;
                    }

                    Bitmap bitmap = AMURLUtils.getImageBitmap(context, src);

                    String mediaTitle = media.get("title") != null ? media.get("title").toString() : "";
                    String mediaDesc = media.get("desc") != null ? media.get("desc").toString() : "";

                    // Stays empty when the bitmap can't be loaded, leaving an empty img src and
                    // making the video poster fall back to src.
                    String mediaBase64StringEncoded = "";
                    if (bitmap != null) {
                        mediaBase64StringEncoded = encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 80);
                    }

                    String imageOrVideoTagHTML = "";

                    StringBuilder mediaHTML = new StringBuilder();
                    mediaHTML.append("<div class=\"image\"> ");
                    // mediaTitle is never null here, so a title div is always written, empty when
                    // the media has no title.
                    if (mediaTitle != null) {
                        String titleHTML = String.format("<div>%1$s</div>", mediaTitle);
                        mediaHTML.append(titleHTML);
                    }
                    if (media.get("type").equals("image")) {
                        // The thumbnail shows the inline base64 data while the link passes the
                        // decoded src to the full-screen viewer scheme.
                        imageOrVideoTagHTML = String.format("<a class=\"image\" href=\"screen://fullscreen-image-viewer?url=%1$s\"><img src=\"%2$s\"/></a>", src, mediaBase64StringEncoded);
                    } else if (media.get("type").equals("video")) {
                        // Video media must carry a videoURL; %% yields a literal percent sign in
                        // the width attribute.
                        imageOrVideoTagHTML = String.format("<video controls preload=\"yes\" autoplay loop width=\"100%%\" height=\"auto\" poster=\"%1$s\" webkit-playsinline> <source src=\"%2$s\" type=\"video/mp4\"> </video>", !mediaBase64StringEncoded.isEmpty() ? mediaBase64StringEncoded : src, media.get("videoURL").toString());
                    }

                    mediaHTML.append(imageOrVideoTagHTML);
                    mediaHTML.append(String.format("<div class=\"note\">%s</div> ", mediaDesc));
                    mediaHTML.append("</div>");

                    // Media with a {{title}} placeholder is embedded in place, the rest is appended
                    boolean canSetMediaHTMLToContent = content.contains("{{" + mediaTitle + "}}");
                    if (canSetMediaHTMLToContent) {
                        content = content.replace("{{" + mediaTitle + "}}", mediaHTML.toString());
                    } else {
                        additionalMediaHTMLs.add(mediaHTML.toString());
                    }
                }

                String imagesOfText = TextUtils.join("\n", additionalMediaHTMLs);
                // Unplaced blocks join with newlines after the content; even when all were placed,
                // a trailing newline is still appended.
                content = String.format("%1$s\n%2$s", content, imagesOfText);
            }
            // The template must contain the literal {CONTENT} marker, and every occurrence of it
            // is replaced.
            result = htmlTemplate.replace("{CONTENT}", content);
        }

        return result;
    }


    /**
     * Returns a data URL usable directly as an img src or poster value.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return "data:image/png;base64," + Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Expects plain Base64 text decoded with default flags; BitmapFactory yields null when the
     * bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


    /**
     * The function filters and maps at once: a null return drops the item, and any non-null
     * return, possibly a different map, is kept in input order.
     */
    public List<HashMap<String, Object>> filterArray(List<HashMap<String, Object>> items, Function<HashMap<String, Object>,
            HashMap<String, Object>> condition) {
        List<HashMap<String, Object>> array = new ArrayList<>();
        for (HashMap<String, Object> item : items) {
            item = condition.apply(item);
            if (item != null) {
                array.add(item);
            }
        }

        return array;
    }

}
