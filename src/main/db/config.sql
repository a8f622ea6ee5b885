-- Readable source of app_data/data_src/db/config.db, the database the app ships with.
-- The build runs: sqlite3 target/assets/app_data/data_src/db/config.db < src/main/db/config.sql
-- SQLiteAssetHelper copies the result into the databases folder as config.db. It is at schema
-- version 8, so it already holds what migrations 2..8 (AAOApplication.prepareDatabase) add.
-- Times are nanoseconds since the epoch. JSON columns hold the AMScreen / AMFeedSection /
-- AMFeedData / style maps that the shell reads with Gson.
PRAGMA user_version = 8;
BEGIN TRANSACTION;

-- Sync bookkeeping: one row per collection with the time of its last sync (ChestSynchronizer).
CREATE TABLE collections (_id TEXT PRIMARY KEY, updatedAt INTEGER);

-- Synced collections. Each statement is exactly the one ChestSynchronizer.createMissingTables
-- builds from res/raw/<collection>.json, so both ways of creating a table give the same table.
CREATE TABLE IF NOT EXISTS globalStyle (type text, object , appVersion int, platform text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS screen (shortName text, object , appVersion int, platform text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS dataSet (shortName text, object , appVersion int, platform text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS screenWidget (screen_id text, contentIndex int, position int, object , appVersion int, platform text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS appAsset (name text, type text, directoryName text, fileID text, fileName text, remoteURL text, localURL text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS customPage (name text, title text, content text, templateID text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS customTemplate (name text, code text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS variable (name text, type text, value text, directoryName text, fileID text, fileName text, remoteURL text, localURL text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS mailTemplate (name text, subject text, body text, from_address text, to_address text, cc_address text, send_cc_2_user text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaAnswerVariant (question_id text, text text, isCorrect int, position int, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaCollection (title text, position int, product_id text, enabled int, showAnswerStats int, includeSetNameInCells int, cmeCredits int, mocCredits int, cmeProductCode text, mocProductCode text, claimProcess text, claimPageID text, claimURL text, minimumPercentageCorrect int, minimumQuestionsAttempted int, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaCollectionTaxonomy (collection_id text, taxonomy_id text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaExam (title text, product_id text, position int, enabled int, numberOfRequiredQuestions int, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaExamQuestion (exam_id text, question_id text, position int, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaMedia (question_id text, position int, title text, section text, type text, desc text, videoURL text, src text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaPackage (title text, productCode text, product_id text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaPackageExam (package_id text, exam_id text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaPackageSet (package_id text, set_id text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaProduct (title text, enableKeywords int, showAllQuestions int, claimCredits int, creditClaimLabel text, creditsIntro text, showAvailableCreditsInCollectionCells int, creditsContactLabel text, creditsContactEmail text, lockoutMessage text, collectionType text, frontMatterTitle text, frontMatterLocalSrc text, frontMatterRemoteSrc text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaProductPage (productID text, pageID text, title text, position int, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaQuestion (product_id text, collection_id text, set_id text, number int, title text, questionBody text, rationaleBody text, itemType text, contentType text, compactAnswers int, icon text, imageCount int, enabled int, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaQuestionSet (product_id text, collection_id text, title text, position int, pdfLocalSrc text, pdfRemoteSrc text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaAnswerTally (question_id text, tallies , _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaReference (question_id text, position int, reference text, journalScreen text, pubMedScreen text, doiScreen text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaTaxonomy (product_id text, name text, enabled int, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaTaxonomyTopic (taxonomy_id text, parent_id text, name text, childIDs text, position int, questionCount int, examPercentage text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaTaxonomyTopicQuestion (topic_id text, question_id text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaKeyword (productID text, name text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaQuestionKeyword (questionID text, keywordID text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaCollectionPage (collectionID text, pageID text, shortTitle text, position int, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaUserFavorite (user_id text, question_id text, deleted int, occurredAt int, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaUserAttempt (user_id text, question_id text, answer_id text, isCorrect int, assessment text, occurredAt int, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaMockExamAttempt (user_id text, exam_id text, occurredAt int, totalDuration int, durationPerQuestion int, correctCount int, totalCount int, resultsPerTopic , answerResults , _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaUserNote (user_id text, question_id text, blob_id text, contentType text, text text, screen text, deleted int, occurredAt int, path text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS qaUserCredit (user_id text, collection_id text, type text, isClaimed int, occurredAt int, personalID text, activityRating text, satisfactionRating text, isAddressed text, addressedComment text, isUseful text, usefulnessComment text, isPresented text, presentedComment text, isAppropriateFormat text, appropriateFormat text, appropriateFormatComment text, isKnowledge text, knowledgeComment text, isUnbiased text, unbiasedComment text, isBiased text, biasComment text, isRecommended text, recommendedComment text, isIdentified text, identifiedComment text, isExamined text, examinedComment text, isDemonstrated text, demonstratedComment text, changes text, changesComment text, participationComment text, source text, sourceComment text, additionalComment text, _id TEXT PRIMARY KEY);
CREATE TABLE IF NOT EXISTS surveyForm (user_id text, form_id text, formValues , occurredAt int, _id TEXT PRIMARY KEY);

-- Tables nothing else creates.
-- Question search index; AAOApplication.populateQaQuestionFts refills it with exactly these columns.
CREATE VIRTUAL TABLE qaQuestion_fts USING fts4(_id TEXT, questionBody TEXT, title TEXT, notindexed=_id);
-- Image challenge activity (ChestICUserAttemptsEndpoint).
CREATE TABLE icUserAttempt (challenge_id text, user_id text, occurredAt int, _id TEXT PRIMARY KEY);
CREATE TABLE icUserFavorite (challenge_id text, user_id text, deleted int, occurredAt int, _id TEXT PRIMARY KEY);
-- Mock exam state kept on the device only (ChestMockExamsEndpoint, ChestUserExamAnswerEndpoint);
-- created here as plain tables with the columns those endpoints would otherwise create on first use.
CREATE TABLE qaUserExam (user_id text, title text, current_attempt_id text, previous_attempt_id text,
  numberOfRequiredQuestions int, occurredAt int, _id TEXT PRIMARY KEY);
CREATE TABLE qaMockExamAnswer (user_id text, attempt_id text, answer_id text, question_id text, isCorrect int,
  occurredAt int, duration int, _id TEXT PRIMARY KEY);

-- ===== Global styles: one itemStyle map and one sectionStyle map (AMScreenFactory).
INSERT INTO globalStyle (_id, type, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001101', 'itemStyle', '{
  "default": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 12, "marginRight": 12, "marginTop": 8}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 3, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "desc": {"fontSize": 14, "color": "#333333", "maxNumberOfLines": 0, "fontName": "sans-serif", "marginLeft": 16, "marginRight": 16, "marginTop": 8, "marginBottom": 8}, "timeInfo": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 1}, "locationInfo": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 1}},
  "AMBannerCarouselCell": {"title": {"fontSize": 16, "color": "#ffffff", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 4}, "subtitle": {"fontSize": 12, "color": "#ffffff", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 4}, "thumbnail": {"scaleType": "centerCrop", "width": 0, "height": 180}, "backgroundColor": "#00588a", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 82},
  "QAFeedProgressContentCell": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 12}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "marginLeft": 16, "marginRight": 16}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "icon": "documents:///app_data/images/chevron.png", "tintDontKnow": "#c0392b", "tintSomewhatKnow": "#f2a900", "tintKnow": "#2e8b57", "progress": {"leftColor": "#2e8b57", "middleColor": "#c0392b", "rightColor": "#d5d8dc", "marginLeft": 16, "marginRight": 16, "marginTop": 4, "marginBottom": 12}},
  "AMNotificationCell": {"title": {"fontSize": 15, "color": "#333333", "maxNumberOfLines": 1, "fontName": "sans-serif-bold"}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 2}, "thumbnail": {"scaleType": "fitCenter", "width": 48, "height": 48, "marginLeft": 12, "marginRight": 12, "marginTop": 12, "marginBottom": 12}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 88},
  "AMNotificationCell-SurveyImage": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 12, "marginRight": 12, "marginTop": 8}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 3, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "fitXY", "width": 0, "height": 120}, "backgroundColor": "#00000000", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 120},
  "AMNotificationCell-ResourcesBanner": {"title": {"fontSize": 18, "color": "#ffffff", "maxNumberOfLines": 2, "fontName": "sans-serif-bold"}, "subtitle": {"fontSize": 13, "color": "#ffffff", "maxNumberOfLines": 2}, "thumbnail": {"scaleType": "fitXY", "width": 0, "height": 120}, "backgroundColor": "#00395a", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 120},
  "AMTwitterPlainCell": {"title": {"fontSize": 14, "color": "#333333", "maxNumberOfLines": 1, "fontName": "sans-serif-bold"}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 1}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6"},
  "AMMosaicCell": {"title": {"fontSize": 14, "color": "#ffffff", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 10, "marginRight": 10, "marginBottom": 10}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 3, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 0, "height": 110}, "backgroundColor": "#00588a", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 110},
  "AMMediaCell": {"title": {"fontSize": 15, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold"}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 64},
  "AMTextCell": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 12, "marginRight": 12, "marginTop": 8}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 3, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "desc": {"fontSize": 14, "color": "#333333", "maxNumberOfLines": 0, "fontName": "sans-serif", "marginLeft": 16, "marginRight": 16, "marginTop": 8, "marginBottom": 8}},
  "AMTextCell-AMMOBold": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 0, "fontName": "sans-serif-bold"}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 3, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "desc": {"fontSize": 14, "color": "#333333", "maxNumberOfLines": 0, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 8, "marginBottom": 8}},
  "AMImageCarouselCell": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 12, "marginRight": 12, "marginTop": 8}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 3, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 160, "height": 100}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 120},
  "AMProfileCarouselCell": {"title": {"fontSize": 13, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "textAlignment": "center"}, "subtitle": {"fontSize": 11, "color": "#6b6b6b", "maxNumberOfLines": 1, "textAlignment": "center"}, "thumbnail": {"scaleType": "fitCenter", "width": 72, "height": 72, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 150},
  "AMProfileCarouselCell-AMMOApps": {"title": {"fontSize": 13, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "textAlignment": "center"}, "subtitle": {"fontSize": 11, "color": "#6b6b6b", "maxNumberOfLines": 2, "textAlignment": "center"}, "thumbnail": {"scaleType": "fitCenter", "width": 72, "height": 72, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "width": 128, "height": 150},
  "AMSessionCarouselCell": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 12, "marginRight": 12, "marginTop": 8}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 3, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "timeInfo": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 1}, "locationInfo": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 1}},
  "qa-home-list-default": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginTop": 12, "marginBottom": 12}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "marginLeft": 16, "marginRight": 16}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 52, "icon": "documents:///app_data/images/chevron.png", "tintDontKnow": "#c0392b", "tintSomewhatKnow": "#f2a900", "tintKnow": "#2e8b57", "progress": {"leftColor": "#2e8b57", "middleColor": "#c0392b", "rightColor": "#d5d8dc", "marginLeft": 16, "marginRight": 16, "marginTop": 4, "marginBottom": 12}},
  "qa-home-list-progress": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginTop": 10}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "marginLeft": 16, "marginRight": 16}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 72, "icon": "documents:///app_data/images/chevron.png", "tintDontKnow": "#c0392b", "tintSomewhatKnow": "#f2a900", "tintKnow": "#2e8b57", "progress": {"leftColor": "#2e8b57", "middleColor": "#c0392b", "rightColor": "#d5d8dc", "marginLeft": 16, "marginRight": 16, "marginTop": 4, "marginBottom": 12}},
  "qa-home-list-progress-labeled": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginTop": 10}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "marginLeft": 16, "marginRight": 16}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 72, "icon": "documents:///app_data/images/chevron.png", "tintDontKnow": "#c0392b", "tintSomewhatKnow": "#f2a900", "tintKnow": "#2e8b57", "progress": {"leftColor": "#2e8b57", "middleColor": "#c0392b", "rightColor": "#d5d8dc", "marginLeft": 16, "marginRight": 16, "marginTop": 4, "marginBottom": 12}},
  "question": {"title": {"fontSize": 15, "color": "#333333", "maxNumberOfLines": 2, "marginLeft": 12, "marginRight": 12, "marginTop": 8}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 1, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 64, "icon": "documents:///app_data/images/chevron.png", "tintDontKnow": "#c0392b", "tintSomewhatKnow": "#f2a900", "tintKnow": "#2e8b57", "progress": {"leftColor": "#2e8b57", "middleColor": "#c0392b", "rightColor": "#d5d8dc", "marginLeft": 16, "marginRight": 16, "marginTop": 4, "marginBottom": 12}},
  "message-text": {"title": {"fontSize": 14, "color": "#000000", "maxNumberOfLines": 0, "marginLeft": 16, "marginRight": 16, "marginTop": 10, "marginBottom": 10}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 3, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#fff4e0", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6"},
  "qa-topic": {"title": {"fontSize": 15, "color": "#333333", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "textAlignment": "right", "marginRight": 16}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 52},
  "qa-filter": {"title": {"fontSize": 15, "color": "#333333", "maxNumberOfLines": 1, "marginLeft": 16, "marginRight": 16}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 3, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 48},
  "qa-mock-exam": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 12}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 12}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6"},
  "qa-mock-exam-result": {"title": {"fontSize": 15, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 10}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 10}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6"},
  "keyword": {"title": {"fontSize": 15, "color": "#333333", "maxNumberOfLines": 1, "marginLeft": 16, "marginRight": 16}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "textAlignment": "right", "marginRight": 16}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 48},
  "note": {"title": {"fontSize": 15, "color": "#333333", "maxNumberOfLines": 3, "marginLeft": 16, "marginRight": 16, "marginTop": 8}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 1, "marginLeft": 16, "marginRight": 16, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6"},
  "credit-contact": {"title": {"fontSize": 15, "color": "#00588a", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginTop": 12, "marginBottom": 12}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 3, "marginLeft": 12, "marginRight": 12, "marginBottom": 8}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6", "height": 48},
  "credit-default": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 10}, "subtitle": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 10}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6"},
  "credit-claimed": {"title": {"fontSize": 16, "color": "#6b6b6b", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 10}, "subtitle": {"fontSize": 13, "color": "#2e8b57", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 10}, "thumbnail": {"scaleType": "centerCrop", "width": 64, "height": 64, "marginLeft": 8, "marginRight": 8, "marginTop": 8, "marginBottom": 8}, "backgroundColor": "#ffffff", "selectedBackgroundColor": "#e3edf4", "dividerColor": "#dde1e6"}
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00001102', 'sectionStyle', '{
  "default": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "AMBannerCarouselCell": {"title": {"fontSize": 14, "color": "#333333", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 8}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "rowHeight": 88},
  "QAFeedProgressContentCell": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 4}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "rowHeight": 120, "height": 36},
  "AMNotificationCell": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 4}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 36},
  "AMNotificationCell-SurveyImage": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#00000000", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 140},
  "AMNotificationCell-ResourcesBanner": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#00395a", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 140},
  "AMTwitterPlainCell": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 4}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 36},
  "AMMosaicCell": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 8}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "AMMediaCell": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 8}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "AMTextCell": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 8}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#ffffff", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "AMImageCarouselCell": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 8}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 160},
  "AMProfileCarouselCell": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 8}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 190},
  "AMProfileCarouselCell-AMMOApps": {"title": {"fontSize": 16, "color": "#333333", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 8}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 40},
  "qa-home-list-default": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "qa-home-list-progress": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "qa-home-list-progress-labeled": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "question": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "message-text": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "qa-topic": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#ffffff", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "qa-filter": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "qa-mock-exam": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "qa-mock-exam-result": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "keyword": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "note": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "credit-contact": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "credit-default": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "credit-claimed": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#f2f4f7", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "qa-list-header": {"title": {"fontSize": 15, "color": "#ffffff", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 10, "marginBottom": 10}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#00588a", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 56},
  "qa-list-footer": {"title": {"fontSize": 13, "color": "#333333", "maxNumberOfLines": 1, "textAlignment": "center"}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#ffffff", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 56},
  "qa-paging-footer": {"title": {"fontSize": 13, "color": "#6b6b6b", "maxNumberOfLines": 1, "fontName": "sans-serif-bold", "marginLeft": 16, "marginRight": 16, "marginTop": 16, "marginBottom": 6}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#ffffff", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 60},
  "qa-credits-header": {"title": {"fontSize": 14, "color": "#333333", "maxNumberOfLines": 0, "marginLeft": 16, "marginRight": 16, "marginTop": 12, "marginBottom": 12}, "subtitle": {"fontSize": 12, "color": "#6b6b6b", "maxNumberOfLines": 2, "marginLeft": 16, "marginRight": 16, "marginBottom": 6}, "backgroundColor": "#ffffff", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff"},
  "notification-header": {"title": {"fontSize": 15, "color": "#ffffff", "maxNumberOfLines": 2, "fontName": "sans-serif-bold", "marginLeft": 12, "marginRight": 12}, "subtitle": {"fontSize": 13, "color": "#ffffff", "maxNumberOfLines": 2, "marginLeft": 12, "marginRight": 12}, "backgroundColor": "#00395a", "dividerColor": "#dde1e6", "roundedViewBackgroundColor": "#ffffff", "height": 80}
}', NULL, NULL);

-- ===== Screens (screen.object is the AMScreen JSON of the type registered for shortName).
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('563d461d4bad302d530103d8', 'default', '{
  "name": "default",
  "type": "default",
  "navbar": {
    "title": "AAO Board Review",
    "titleFontSize": "18",
    "leftItems": [
      {
        "asImage": true,
        "icon": "documents:///app_data/images/navbar_logo.png"
      }
    ],
    "rightItems": [],
    "colors": {
      "background": "#00588a",
      "icons": "#ffffff",
      "text": "#ffffff"
    }
  },
  "tabBar": {
    "opaqueTabs": true,
    "discardLabels": false,
    "colors": {
      "background": "#ffffff",
      "icon": "#7a7a7a",
      "label": "#333333",
      "activeIcon": "#00588a",
      "activeLabel": "#00588a",
      "activeBackground": "#e3edf4"
    }
  },
  "content": [
    {
      "title": "Home",
      "type": "feed",
      "tab": {
        "name": "Home",
        "icon": "documents:///app_data/images/tab_home.png",
        "activeIcon": "documents:///app_data/images/tab_home_active.png"
      },
      "analytics": {
        "title": "Home",
        "scope": "feed",
        "parameters": {}
      }
    },
    {
      "title": "AcademyQ",
      "type": "list",
      "tab": {
        "name": "AcademyQ",
        "icon": "documents:///app_data/images/tab_academyq.png",
        "activeIcon": "documents:///app_data/images/tab_academyq_active.png"
      },
      "analytics": {
        "title": "Question Bank",
        "scope": "qa",
        "parameters": {}
      },
      "dataSrc": "data://qa-data-provider/5a1f3c9e8b7d4e2f6a0b1c2d/main-menu",
      "showSigninForAnonymous": true,
      "sections": [
        {
          "type": "qa-list-section",
          "header": "Exams and Credits",
          "headerHeight": 36,
          "predicate": "contentType IN (''exam'')",
          "itemStyle": "qa-home-list-default",
          "itemTemplate": {
            "screen": "qa-mock-exam-list?title=Mock%20Exams"
          }
        },
        {
          "type": "qa-list-section",
          "header": "Practice",
          "headerHeight": 36,
          "predicate": "contentType IN (''question'')",
          "itemStyle": "qa-home-list-progress",
          "itemTemplate": {
            "screen": "qa-question-list?title=All%20Questions&contentType=question&_id=all-questions"
          }
        },
        {
          "type": "qa-list-section",
          "header": "{screen.collectionType}",
          "headerHeight": 36,
          "predicate": "contentType IN (''chapter'')",
          "itemStyle": "qa-home-list-progress",
          "itemTemplate": {
            "screen": "qa-question-list?title={item.title|urlencode}&contentType=chapter"
          }
        },
        {
          "type": "qa-list-section",
          "header": "Browse",
          "headerHeight": 36,
          "predicate": "contentType IN (''taxonomy'',''keyword'')",
          "itemStyle": "qa-home-list-progress",
          "itemTemplate": {
            "screen": "qa-taxonomy-list?title={item.title|urlencode}"
          }
        },
        {
          "type": "qa-list-section",
          "header": "Your Labels",
          "headerHeight": 36,
          "predicate": "contentType IN (''assessment'')",
          "itemStyle": "qa-home-list-progress-labeled",
          "itemTemplate": {
            "screen": "qa-question-list?title={item.title|urlencode}&contentType=assessment"
          }
        },
        {
          "type": "qa-list-section",
          "header": "Your Activity",
          "headerHeight": 36,
          "predicate": "contentType IN (''favorites'',''notes'')",
          "itemStyle": "qa-home-list-progress",
          "itemTemplate": {
            "screen": "qa-question-list?title={item.title|urlencode}&contentType=favorites"
          }
        },
        {
          "type": "qa-list-section",
          "header": "About",
          "headerHeight": 36,
          "predicate": "contentType IN (''about'')",
          "itemStyle": "qa-home-list-default",
          "itemTemplate": {
            "screen": "custom-html-screen?title={item.title|urlencode}"
          }
        }
      ]
    },
    {
      "title": "Resources",
      "type": "feed",
      "tab": {
        "name": "Resources",
        "icon": "documents:///app_data/images/tab_resources.png",
        "activeIcon": "documents:///app_data/images/tab_resources_active.png"
      },
      "analytics": {
        "title": "Resources",
        "scope": "resources",
        "parameters": {}
      }
    },
    {
      "title": "Profile",
      "type": "settings",
      "tab": {
        "name": "Profile",
        "icon": "documents:///app_data/images/tab_profile.png",
        "activeIcon": "documents:///app_data/images/tab_profile_active.png"
      },
      "analytics": {
        "title": "Profile",
        "scope": "profile",
        "parameters": {}
      },
      "dataSrc": "data://settings?shareText=I%20am%20preparing%20for%20the%20ophthalmology%20boards%20with%20the%20AAO%20Board%20Review%20app.&shareURL=https%3A%2F%2Fapps.apple.com%2Fapp%2Faao-board-review%2Fid1000000000&shareAndroidURL=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.evnotra.aao&copyrightFooter=%C2%A9%202024%20AAO%20Board%20Review",
      "alerts": {
        "QAClearAnswersAlert": {
          "title": "Clear All Answers and Labels?",
          "message": "This removes your answers, labels, notes, mock exam results and survey answers on this device and on your account. Claimed credits are kept.",
          "actions": {
            "destructive": "Clear",
            "cancel": "Cancel"
          }
        }
      }
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e01', 'qa-question-list', '{
  "name": "qa-question-list",
  "type": "qa-question-list",
  "navbar": {
    "rightItems": [
      {
        "title": "Filter",
        "icon": "documents:///app_data/images/filter.png",
        "screen": "qa-filter-list?title=Filter"
      },
      {
        "title": "Shuffle",
        "icon": "documents:///app_data/images/shuffle.png",
        "actions": [
          {
            "name": "shuffle",
            "parameters": {}
          }
        ]
      }
    ]
  },
  "header": {
    "title": "Chapter Summary (PDF)",
    "subtitle": "Tap to open",
    "thumbnailSrc": "documents:///app_data/images/pdf_icon.png",
    "style": {
      "title": {
        "fontSize": 15,
        "color": "#ffffff",
        "maxNumberOfLines": 2,
        "fontName": "sans-serif-bold",
        "marginLeft": 16,
        "marginRight": 16,
        "marginTop": 10,
        "marginBottom": 10
      },
      "subtitle": {
        "fontSize": 12,
        "color": "#6b6b6b",
        "maxNumberOfLines": 2,
        "marginLeft": 16,
        "marginRight": 16,
        "marginBottom": 6
      },
      "backgroundColor": "#00588a",
      "dividerColor": "#dde1e6",
      "roundedViewBackgroundColor": "#ffffff",
      "height": 56
    }
  },
  "footer": {
    "title": "Progress",
    "style": {
      "title": {
        "fontSize": 13,
        "color": "#333333",
        "maxNumberOfLines": 1,
        "textAlignment": "center"
      },
      "subtitle": {
        "fontSize": 12,
        "color": "#6b6b6b",
        "maxNumberOfLines": 2,
        "marginLeft": 16,
        "marginRight": 16,
        "marginBottom": 6
      },
      "backgroundColor": "#ffffff",
      "dividerColor": "#dde1e6",
      "roundedViewBackgroundColor": "#ffffff",
      "height": 56
    }
  },
  "content": [
    {
      "title": "Questions",
      "type": "qa-question-list",
      "analytics": {
        "title": "Questions",
        "scope": "qa",
        "parameters": {}
      },
      "showSigninForAnonymous": true,
      "alerts": {
        "QAQuestionNotActivatedAlert": {
          "title": "Question Not Activated",
          "message": "This question is part of the full question bank. {screen.lockoutMessage}"
        }
      },
      "sections": [
        {
          "type": "qa-list-section",
          "itemStyle": "message-text"
        },
        {
          "type": "qa-list-section",
          "itemStyle": "question",
          "detailsPagingEnabled": true,
          "itemTemplate": {
            "screen": "qa-paging-list?_id={item._id}&contentType={item.contentType}&collectionID={item.collectionID}&topics={item.topics|urlencode}&examID={screen.examID}&attemptID={screen.attemptID}&attempted={item.attempted}&productID={screen.productID}&title={item.title|urlencode}"
          }
        }
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e02', 'qa-paging-list', '{
  "name": "qa-paging-list",
  "type": "qa-paging-list",
  "navbar": {
    "rightItems": [
      {
        "title": "Info",
        "icon": "documents:///app_data/images/info.png",
        "screen": "qa-chapter-info?title=Info%20Page&scope=qa&productID={screen.productID}&collectionID="
      }
    ]
  },
  "footer": {
    "style": {
      "title": {
        "fontSize": 13,
        "color": "#6b6b6b",
        "maxNumberOfLines": 1,
        "fontName": "sans-serif-bold",
        "marginLeft": 16,
        "marginRight": 16,
        "marginTop": 16,
        "marginBottom": 6
      },
      "subtitle": {
        "fontSize": 12,
        "color": "#6b6b6b",
        "maxNumberOfLines": 2,
        "marginLeft": 16,
        "marginRight": 16,
        "marginBottom": 6
      },
      "backgroundColor": "#ffffff",
      "dividerColor": "#dde1e6",
      "roundedViewBackgroundColor": "#ffffff",
      "height": 60
    },
    "buttons": {
      "backButton": {
        "title": null,
        "icon": "documents:///app_data/images/arrow_left.png"
      },
      "forwardButton": {
        "title": null,
        "icon": "documents:///app_data/images/arrow_right.png"
      },
      "favoritesButton": {
        "icon": "documents:///app_data/images/star.png",
        "selectedIcon": "documents:///app_data/images/star_filled.png"
      },
      "noteButton": {
        "icon": "documents:///app_data/images/note.png",
        "selectedIcon": "documents:///app_data/images/note_filled.png"
      },
      "toggleButton": {
        "title": "Select an Answer",
        "backgroundColor": "#00588a",
        "titleColor": "#ffffff",
        "cornerRadius": 4,
        "titles": {
          "initial": "Select an Answer",
          "toggleTwo": "Show Answer",
          "toggleOne": "Back to Question"
        }
      }
    }
  },
  "content": [
    {
      "title": "Question",
      "type": "qa-paging-list",
      "analytics": {
        "title": "Question",
        "scope": "qa",
        "parameters": {}
      },
      "detailScreen": {
        "name": "qa-detail-screen"
      },
      "sections": [
        {
          "type": "qa-detail-section",
          "itemStyle": "qa-question-body"
        }
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e03', 'qa-detail-screen', '{
  "name": "qa-detail-screen",
  "type": "qa-detail-screen",
  "content": [
    {
      "title": "Question",
      "type": "qa-detail-screen",
      "analytics": {
        "title": "Question",
        "scope": "qa",
        "parameters": {}
      },
      "contentType": "question",
      "sections": [
        {
          "type": "qa-detail-section",
          "itemStyle": "qa-question-body"
        },
        {
          "type": "qa-detail-section",
          "itemStyle": "qa-answer-variant"
        },
        {
          "type": "qa-detail-section",
          "itemStyle": "qa-rationale"
        }
      ],
      "itemStyle": {
        "qa-question-body": {
          "title": {
            "fontSize": 16,
            "color": "#333333",
            "maxNumberOfLines": 0,
            "marginLeft": 16,
            "marginRight": 16,
            "marginTop": 12,
            "marginBottom": 12
          },
          "subtitle": {
            "fontSize": 13,
            "color": "#6b6b6b",
            "maxNumberOfLines": 3,
            "marginLeft": 12,
            "marginRight": 12,
            "marginBottom": 8
          },
          "thumbnail": {
            "scaleType": "centerCrop",
            "width": 64,
            "height": 64,
            "marginLeft": 8,
            "marginRight": 8,
            "marginTop": 8,
            "marginBottom": 8
          },
          "backgroundColor": "#ffffff",
          "selectedBackgroundColor": "#e3edf4",
          "dividerColor": "#dde1e6"
        },
        "qa-answer-variant": {
          "title": {
            "fontSize": 15,
            "color": "#333333",
            "maxNumberOfLines": 0,
            "marginLeft": 12,
            "marginRight": 16,
            "marginTop": 12,
            "marginBottom": 12
          },
          "subtitle": {
            "fontSize": 13,
            "color": "#6b6b6b",
            "maxNumberOfLines": 3,
            "marginLeft": 12,
            "marginRight": 12,
            "marginBottom": 8
          },
          "thumbnail": {
            "scaleType": "centerCrop",
            "width": 64,
            "height": 64,
            "marginLeft": 8,
            "marginRight": 8,
            "marginTop": 8,
            "marginBottom": 8
          },
          "backgroundColor": "#ffffff",
          "selectedBackgroundColor": "#e3edf4",
          "dividerColor": "#dde1e6",
          "badge": {
            "fontSize": 14,
            "color": "#00588a",
            "maxNumberOfLines": 1,
            "fontName": "sans-serif-bold",
            "textAlignment": "center",
            "marginLeft": 12,
            "marginRight": 4,
            "marginTop": 10,
            "marginBottom": 10
          },
          "miniBadgeCorrectIcon": "documents:///app_data/images/badge_correct.png",
          "miniBadgeIncorrectIcon": "documents:///app_data/images/badge_incorrect.png"
        },
        "qa-rationale": {
          "title": {
            "fontSize": 15,
            "color": "#333333",
            "maxNumberOfLines": 0,
            "marginLeft": 16,
            "marginRight": 16,
            "marginTop": 12,
            "marginBottom": 12
          },
          "subtitle": {
            "fontSize": 13,
            "color": "#6b6b6b",
            "maxNumberOfLines": 3,
            "marginLeft": 12,
            "marginRight": 12,
            "marginBottom": 8
          },
          "thumbnail": {
            "scaleType": "centerCrop",
            "width": 64,
            "height": 64,
            "marginLeft": 8,
            "marginRight": 8,
            "marginTop": 8,
            "marginBottom": 8
          },
          "backgroundColor": "#ffffff",
          "selectedBackgroundColor": "#e3edf4",
          "dividerColor": "#dde1e6"
        }
      },
      "detailItem": {
        "contentType": "question",
        "rationaleStyle": {
          "title": {
            "fontSize": 16,
            "color": "#333333",
            "maxNumberOfLines": 2,
            "fontName": "sans-serif-bold",
            "marginLeft": 12,
            "marginRight": 12,
            "marginTop": 8
          },
          "subtitle": {
            "fontSize": 13,
            "color": "#6b6b6b",
            "maxNumberOfLines": 3,
            "marginLeft": 12,
            "marginRight": 12,
            "marginBottom": 8
          },
          "thumbnail": {
            "scaleType": "centerCrop",
            "width": 64,
            "height": 64,
            "marginLeft": 8,
            "marginRight": 8,
            "marginTop": 8,
            "marginBottom": 8
          },
          "backgroundColor": "#ffffff",
          "selectedBackgroundColor": "#e3edf4",
          "dividerColor": "#dde1e6",
          "variant": {
            "title": {
              "fontSize": 15,
              "color": "#333333",
              "maxNumberOfLines": 0,
              "marginLeft": 12,
              "marginRight": 16,
              "marginTop": 12,
              "marginBottom": 12
            },
            "subtitle": {
              "fontSize": 13,
              "color": "#6b6b6b",
              "maxNumberOfLines": 3,
              "marginLeft": 12,
              "marginRight": 12,
              "marginBottom": 8
            },
            "thumbnail": {
              "scaleType": "centerCrop",
              "width": 64,
              "height": 64,
              "marginLeft": 8,
              "marginRight": 8,
              "marginTop": 8,
              "marginBottom": 8
            },
            "backgroundColor": "#ffffff",
            "selectedBackgroundColor": "#e3edf4",
            "dividerColor": "#dde1e6"
          },
          "result": {
            "title": {
              "fontSize": 16,
              "color": "#ffffff",
              "maxNumberOfLines": 2,
              "fontName": "sans-serif-bold",
              "marginLeft": 16,
              "marginRight": 16
            },
            "subtitle": {
              "fontSize": 13,
              "color": "#6b6b6b",
              "maxNumberOfLines": 3,
              "marginLeft": 12,
              "marginRight": 12,
              "marginBottom": 8
            },
            "thumbnail": {
              "scaleType": "centerCrop",
              "width": 64,
              "height": 64,
              "marginLeft": 8,
              "marginRight": 8,
              "marginTop": 8,
              "marginBottom": 8
            },
            "backgroundColor": "#ffffff",
            "selectedBackgroundColor": "#e3edf4",
            "dividerColor": "#dde1e6",
            "correctIcon": "documents:///app_data/images/badge_correct.png",
            "incorrectIcon": "documents:///app_data/images/badge_incorrect.png",
            "correctBackgroundColor": "#2e8b57",
            "incorrectBackgroundColor": "#c0392b"
          },
          "body": {
            "title": {
              "fontSize": 15,
              "color": "#333333",
              "maxNumberOfLines": 0,
              "marginLeft": 16,
              "marginRight": 16
            },
            "subtitle": {
              "fontSize": 13,
              "color": "#6b6b6b",
              "maxNumberOfLines": 3,
              "marginLeft": 12,
              "marginRight": 12,
              "marginBottom": 8
            },
            "thumbnail": {
              "scaleType": "centerCrop",
              "width": 64,
              "height": 64,
              "marginLeft": 8,
              "marginRight": 8,
              "marginTop": 8,
              "marginBottom": 8
            },
            "backgroundColor": "#ffffff",
            "selectedBackgroundColor": "#e3edf4",
            "dividerColor": "#dde1e6"
          },
          "reference": {
            "title": {
              "fontSize": 14,
              "color": "#00588a",
              "maxNumberOfLines": 3,
              "marginLeft": 16,
              "marginRight": 16,
              "marginTop": 8,
              "marginBottom": 8
            },
            "subtitle": {
              "fontSize": 13,
              "color": "#6b6b6b",
              "maxNumberOfLines": 3,
              "marginLeft": 12,
              "marginRight": 12,
              "marginBottom": 8
            },
            "thumbnail": {
              "scaleType": "centerCrop",
              "width": 64,
              "height": 64,
              "marginLeft": 8,
              "marginRight": 8,
              "marginTop": 8,
              "marginBottom": 8
            },
            "backgroundColor": "#ffffff",
            "selectedBackgroundColor": "#e3edf4",
            "dividerColor": "#dde1e6"
          },
          "assessment": {
            "title": {
              "fontSize": 16,
              "color": "#333333",
              "maxNumberOfLines": 2,
              "fontName": "sans-serif-bold",
              "marginLeft": 12,
              "marginRight": 12,
              "marginTop": 8
            },
            "subtitle": {
              "fontSize": 13,
              "color": "#6b6b6b",
              "maxNumberOfLines": 3,
              "marginLeft": 12,
              "marginRight": 12,
              "marginBottom": 8
            },
            "thumbnail": {
              "scaleType": "centerCrop",
              "width": 64,
              "height": 64,
              "marginLeft": 8,
              "marginRight": 8,
              "marginTop": 8,
              "marginBottom": 8
            },
            "backgroundColor": "#f7f8fa",
            "selectedBackgroundColor": "#e3edf4",
            "dividerColor": "#dde1e6",
            "height": 96,
            "left": {
              "title": {
                "fontSize": 12,
                "color": "#333333",
                "maxNumberOfLines": 1,
                "textAlignment": "center"
              },
              "subtitle": {
                "fontSize": 13,
                "color": "#6b6b6b",
                "maxNumberOfLines": 3,
                "marginLeft": 12,
                "marginRight": 12,
                "marginBottom": 8
              },
              "thumbnail": {
                "scaleType": "centerCrop",
                "width": 64,
                "height": 64,
                "marginLeft": 8,
                "marginRight": 8,
                "marginTop": 8,
                "marginBottom": 8
              },
              "backgroundColor": "#ffffff",
              "selectedBackgroundColor": "#e3edf4",
              "dividerColor": "#dde1e6",
              "icon": "documents:///assets/label_dont_know.png",
              "stringValue": "Don''t Know",
              "selectedIconTint": "#c0392b",
              "deselectedIconTint": "#b0b0b0"
            },
            "middle": {
              "title": {
                "fontSize": 12,
                "color": "#333333",
                "maxNumberOfLines": 1,
                "textAlignment": "center"
              },
              "subtitle": {
                "fontSize": 13,
                "color": "#6b6b6b",
                "maxNumberOfLines": 3,
                "marginLeft": 12,
                "marginRight": 12,
                "marginBottom": 8
              },
              "thumbnail": {
                "scaleType": "centerCrop",
                "width": 64,
                "height": 64,
                "marginLeft": 8,
                "marginRight": 8,
                "marginTop": 8,
                "marginBottom": 8
              },
              "backgroundColor": "#ffffff",
              "selectedBackgroundColor": "#e3edf4",
              "dividerColor": "#dde1e6",
              "icon": "documents:///assets/label_somehow_know.png",
              "stringValue": "Somewhat Know",
              "selectedIconTint": "#f2a900",
              "deselectedIconTint": "#b0b0b0"
            },
            "right": {
              "title": {
                "fontSize": 12,
                "color": "#333333",
                "maxNumberOfLines": 1,
                "textAlignment": "center"
              },
              "subtitle": {
                "fontSize": 13,
                "color": "#6b6b6b",
                "maxNumberOfLines": 3,
                "marginLeft": 12,
                "marginRight": 12,
                "marginBottom": 8
              },
              "thumbnail": {
                "scaleType": "centerCrop",
                "width": 64,
                "height": 64,
                "marginLeft": 8,
                "marginRight": 8,
                "marginTop": 8,
                "marginBottom": 8
              },
              "backgroundColor": "#ffffff",
              "selectedBackgroundColor": "#e3edf4",
              "dividerColor": "#dde1e6",
              "icon": "documents:///assets/label_know.png",
              "stringValue": "Know",
              "selectedIconTint": "#2e8b57",
              "deselectedIconTint": "#b0b0b0"
            }
          }
        }
      }
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e04', 'qa-filter-list', '{
  "name": "qa-filter-list",
  "type": "qa-filter-list",
  "navbar": {
    "rightItems": [
      {
        "title": "Apply",
        "actions": [
          {
            "name": "apply",
            "parameters": {}
          }
        ]
      },
      {
        "title": "Cancel",
        "actions": [
          {
            "name": "cancel",
            "parameters": {}
          }
        ]
      }
    ]
  },
  "content": [
    {
      "title": "Filter Questions",
      "type": "qa-filter-list",
      "analytics": {
        "title": "Filter Questions",
        "scope": "qa",
        "parameters": {}
      },
      "sections": [
        {
          "type": "qa-filter-section",
          "header": "Labels",
          "headerHeight": 36,
          "filterName": "assessments",
          "itemStyle": "qa-filter"
        },
        {
          "type": "qa-filter-section",
          "header": "Chapters",
          "headerHeight": 36,
          "filterName": "chapters",
          "itemStyle": "qa-filter"
        },
        {
          "type": "qa-filter-section",
          "header": "Topics",
          "headerHeight": 36,
          "filterName": "topics",
          "itemStyle": "qa-filter"
        },
        {
          "type": "qa-filter-section",
          "header": "Results",
          "headerHeight": 36,
          "filterName": "results",
          "itemStyle": "qa-filter"
        },
        {
          "type": "qa-filter-section",
          "header": "Other",
          "headerHeight": 36,
          "filterName": "other",
          "itemStyle": "qa-filter"
        }
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e05', 'qa-taxonomy-list', '{
  "name": "qa-taxonomy-list",
  "type": "qa-taxonomy-list",
  "content": [
    {
      "title": "Topics",
      "type": "qa-taxonomy-list",
      "analytics": {
        "title": "Topics",
        "scope": "qa",
        "parameters": {}
      },
      "sections": [
        {
          "type": "qa-list-section",
          "itemStyle": "qa-topic",
          "itemTemplate": {
            "screen": "qa-question-list?title={item.title|urlencode}&contentType=taxonomy"
          }
        }
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e06', 'qa-mock-exam-list', '{
  "name": "qa-mock-exam-list",
  "type": "qa-mock-exam-list",
  "content": [
    {
      "title": "Mock Exams",
      "type": "qa-mock-exam-list",
      "analytics": {
        "title": "Mock Exams",
        "scope": "qa",
        "parameters": {}
      },
      "sections": [
        {
          "type": "qa-list-section",
          "itemStyle": "qa-mock-exam"
        }
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e07', 'qa-mock-exam-results', '{
  "name": "qa-mock-exam-results",
  "type": "qa-mock-exam-results",
  "content": [
    {
      "title": "Exam Results",
      "type": "qa-mock-exam-results",
      "analytics": {
        "title": "Exam Results",
        "scope": "qa",
        "parameters": {}
      },
      "sections": [
        {
          "type": "qa-list-section",
          "header": "Your Score",
          "itemStyle": "qa-mock-exam-result"
        },
        {
          "type": "qa-list-section",
          "header": "Previous Attempts",
          "itemStyle": "qa-mock-exam-result"
        },
        {
          "type": "qa-list-section",
          "header": "Time",
          "itemStyle": "qa-mock-exam-result"
        },
        {
          "type": "qa-list-section",
          "header": "Results by Topic",
          "itemStyle": "qa-mock-exam-result"
        }
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e08', 'qa-credits', '{
  "name": "qa-credits",
  "type": "qa-credits",
  "content": [
    {
      "title": "CME Credits",
      "type": "qa-credits",
      "analytics": {
        "title": "CME Credits",
        "scope": "qa",
        "parameters": {}
      },
      "headerHeight": 96,
      "header": {
        "title": "Earn CME credit for the chapters you complete.",
        "style": {
          "title": {
            "fontSize": 14,
            "color": "#333333",
            "maxNumberOfLines": 0,
            "marginLeft": 16,
            "marginRight": 16,
            "marginTop": 12,
            "marginBottom": 12
          },
          "subtitle": {
            "fontSize": 12,
            "color": "#6b6b6b",
            "maxNumberOfLines": 2,
            "marginLeft": 16,
            "marginRight": 16,
            "marginBottom": 6
          },
          "backgroundColor": "#ffffff",
          "dividerColor": "#dde1e6",
          "roundedViewBackgroundColor": "#ffffff"
        }
      },
      "sections": [
        {
          "type": "qa-list-section",
          "predicate": "type IN (''contact'')",
          "itemStyle": "credit-contact"
        },
        {
          "type": "qa-list-section",
          "header": "Available Credits",
          "predicate": "type IN (''credit-available'')",
          "itemStyle": "credit-default"
        },
        {
          "type": "qa-list-section",
          "header": "Claimed Credits",
          "predicate": "type IN (''credit-claimed'')",
          "itemStyle": "credit-claimed"
        }
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e09', 'qa-keywords', '{
  "name": "qa-keywords",
  "type": "qa-keywords",
  "content": [
    {
      "title": "Keywords",
      "type": "qa-keywords",
      "analytics": {
        "title": "Keywords",
        "scope": "qa",
        "parameters": {}
      },
      "sections": [
        {
          "type": "qa-list-section",
          "itemStyle": "keyword",
          "itemTemplate": {
            "screen": "qa-question-list?title={item.title|urlencode}&contentType=keyword"
          }
        }
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e0a', 'qa-chapter-info', '{
  "name": "qa-chapter-info",
  "type": "qa-chapter-info",
  "content": [
    {
      "title": "Info Page",
      "type": "qa-chapter-info",
      "analytics": {
        "title": "Info Page",
        "scope": "qa",
        "parameters": {}
      }
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e0b', 'qa-allnotes-list', '{
  "name": "qa-allnotes-list",
  "type": "qa-allnotes-list",
  "content": [
    {
      "title": "All Notes",
      "type": "qa-allnotes-list",
      "analytics": {
        "title": "All Notes",
        "scope": "qa",
        "parameters": {}
      },
      "alerts": {
        "QAQuestionNotActivatedAlert": {
          "title": "Question Not Activated",
          "message": "This question is part of the full question bank and is not activated for your account."
        }
      },
      "sections": [
        {
          "type": "qa-list-section",
          "itemStyle": "note",
          "questionTemplate": {
            "screen": "qa-paging-list?_id={item.id}&collectionID={item.collectionID}&topics={item.topics|urlencode}"
          }
        }
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e0c', 'qa-note-list', '{
  "name": "qa-note-list",
  "type": "qa-note-list",
  "content": [
    {
      "title": "Notes",
      "type": "qa-note-list",
      "analytics": {
        "title": "Notes",
        "scope": "qa",
        "parameters": {}
      },
      "textScreen": "qa-text-note-detail?title=Text%20Note",
      "audioScreen": "qa-audio-note-detail?title=Audio%20Note",
      "sections": [
        {
          "type": "qa-list-section",
          "itemStyle": "note"
        }
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e0d', 'qa-text-note-detail', '{
  "name": "qa-text-note-detail",
  "type": "qa-text-note-detail",
  "content": [
    {
      "title": "Text Note",
      "type": "qa-text-note-detail",
      "analytics": {
        "title": "Text Note",
        "scope": "qa",
        "parameters": {}
      }
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e0e', 'qa-audio-note-detail', '{
  "name": "qa-audio-note-detail",
  "type": "qa-audio-note-detail",
  "content": [
    {
      "title": "Audio Note",
      "type": "qa-audio-note-detail",
      "analytics": {
        "title": "Audio Note",
        "scope": "qa",
        "parameters": {}
      }
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e0f', 'custom-html-screen', '{
  "name": "custom-html-screen",
  "type": "custom-html-screen",
  "content": [
    {
      "title": "Page",
      "type": "custom-html-screen",
      "analytics": {
        "title": "Page",
        "scope": "qa",
        "parameters": {}
      }
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e10', 'media-list', '{
  "name": "media-list",
  "type": "media-list",
  "content": [
    {
      "title": "Audio Lectures",
      "type": "media-list",
      "analytics": {
        "title": "Audio Lectures",
        "scope": "resources",
        "parameters": {}
      },
      "headerHeight": 88,
      "header": {
        "title": "Audio Lectures",
        "subtitle": "Short reviews of recent clinical trials",
        "thumbnailSrc": "documents:///app_data/images/notification_practice.png",
        "style": {
          "title": {
            "fontSize": 15,
            "color": "#ffffff",
            "maxNumberOfLines": 2,
            "fontName": "sans-serif-bold",
            "marginLeft": 12,
            "marginRight": 12
          },
          "subtitle": {
            "fontSize": 13,
            "color": "#ffffff",
            "maxNumberOfLines": 2,
            "marginLeft": 12,
            "marginRight": 12
          },
          "backgroundColor": "#00395a",
          "dividerColor": "#dde1e6",
          "roundedViewBackgroundColor": "#00588a",
          "height": 80
        }
      }
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e11', 'media-viewer', '{
  "name": "media-viewer",
  "type": "media-viewer",
  "content": [
    {
      "title": "Now Playing",
      "type": "media-viewer",
      "analytics": {
        "title": "Audio Lecture",
        "scope": "resources",
        "parameters": {}
      }
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e12', 'webbrowser', '{
  "name": "webbrowser",
  "type": "webbrowser",
  "content": [
    {
      "title": "Browser",
      "type": "webbrowser",
      "analytics": {
        "title": "Browser",
        "scope": "web",
        "parameters": {}
      }
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e13', 'ammo-apps', '{
  "name": "ammo-apps",
  "type": "ammo-apps",
  "navbar": {
    "title": "Apps by Example Studio"
  },
  "content": [
    {
      "title": "Apps by Example Studio",
      "type": "feed",
      "analytics": {
        "title": "Apps by Example Studio",
        "scope": "profile",
        "parameters": {}
      }
    }
  ]
}', NULL, NULL);
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e14', 'chest-survey', '{
  "name": "chest-survey",
  "type": "chest-survey",
  "content": [
    {
      "title": "Member Survey",
      "type": "form",
      "formID": "5a1f3c9e8b7d4e2f00000e51",
      "dataProviderName": "survey-data-provider",
      "analytics": {
        "title": "Member Survey",
        "scope": "survey",
        "parameters": {}
      },
      "table": {
        "footer": {
          "title": "Submit Survey"
        },
        "sections": [
          {
            "title": "How would you rate the app overall?",
            "subtitle": "1 = poor, 5 = excellent",
            "items": [
              {
                "type": "numericRating",
                "name": "overallRating",
                "numberOfRatings": 5
              }
            ]
          },
          {
            "title": "What is your current training level?",
            "items": [
              {
                "type": "segments",
                "name": "trainingLevel",
                "segments": [
                  {
                    "title": "Resident"
                  },
                  {
                    "title": "Fellow"
                  },
                  {
                    "title": "In practice"
                  }
                ]
              }
            ]
          },
          {
            "title": "How do you feel about your board preparation?",
            "items": [
              {
                "type": "imageSegments",
                "name": "preparationMood",
                "segmentRows": [
                  {
                    "segments": [
                      {
                        "title": "Worried",
                        "thumbnailSrc": "documents:///app_data/images/mood_1.png"
                      },
                      {
                        "title": "Unsure",
                        "thumbnailSrc": "documents:///app_data/images/mood_2.png"
                      },
                      {
                        "title": "Neutral",
                        "thumbnailSrc": "documents:///app_data/images/mood_3.png"
                      },
                      {
                        "title": "Confident",
                        "thumbnailSrc": "documents:///app_data/images/mood_4.png"
                      },
                      {
                        "title": "Ready",
                        "thumbnailSrc": "documents:///app_data/images/mood_5.png"
                      }
                    ]
                  }
                ]
              }
            ]
          },
          {
            "title": "Which areas should get more questions?",
            "subtitle": "Select all that apply",
            "name": "moreQuestions",
            "allowsMultipleSelection": true,
            "items": [
              {
                "type": "radio",
                "name": "glaucoma",
                "title": "Glaucoma"
              },
              {
                "type": "radio",
                "name": "retina",
                "title": "Retina"
              },
              {
                "type": "radio",
                "name": "neuro",
                "title": "Neuro-Ophthalmology"
              },
              {
                "type": "radio",
                "name": "other",
                "title": "Other"
              },
              {
                "type": "text",
                "name": "moreQuestionsOther",
                "placeholder": "Please specify...",
                "visibilityValuesInSection": [
                  "Other"
                ]
              }
            ]
          },
          {
            "title": "When is your board examination?",
            "items": [
              {
                "type": "picker",
                "name": "examDate",
                "titles": [
                  "Within 3 months",
                  "3 to 6 months",
                  "6 to 12 months",
                  "More than a year",
                  "Other"
                ]
              },
              {
                "type": "text",
                "name": "examDateOther",
                "placeholder": "Please specify...",
                "visibilityValuesInSection": [
                  "Other"
                ]
              }
            ]
          },
          {
            "title": "Any other comments?",
            "subtitle": "Optional",
            "items": [
              {
                "type": "text",
                "name": "comments",
                "placeholder": "Your comments"
              }
            ]
          }
        ]
      }
    }
  ]
}', NULL, NULL);

-- ===== Data sets read by feed sections (AMFeedData JSON).
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001001', 'home_banner', '{
  "items": [
    {
      "_id": "5a1f3c9e8b7d4e2f00000f01",
      "title": "Welcome to AAO Board Review",
      "subtitle": "Practice questions with explanations, organized by chapter and topic.",
      "thumbnailSrc": "documents:///app_data/images/banner_welcome.png",
      "color": "#00588a",
      "screen": "tab?index=1"
    },
    {
      "_id": "5a1f3c9e8b7d4e2f00000f02",
      "title": "Take a timed mock exam",
      "subtitle": "See your score and your results per topic.",
      "thumbnailSrc": "documents:///app_data/images/banner_mock_exam.png",
      "color": "#e87722",
      "screen": "qa-mock-exam-list?title=Mock%20Exams"
    },
    {
      "_id": "5a1f3c9e8b7d4e2f00000f03",
      "title": "Earn CME credit",
      "subtitle": "Complete a chapter and claim AMA PRA Category 1 Credits.",
      "thumbnailSrc": "documents:///app_data/images/banner_cme.png",
      "color": "#2e8b57",
      "screen": "custom-html-screen?title=Earning%20CME%20Credit&customPageID=5a1f3c9e8b7d4e2f00000c02"
    }
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001002', 'home_shortcuts', '{
  "items": [
    {
      "_id": "5a1f3c9e8b7d4e2f00000f11",
      "title": "Practice questions",
      "subtitle": "Study by chapter, topic or keyword",
      "thumbnailSrc": "documents:///app_data/images/notification_practice.png",
      "screen": "tab?index=1"
    },
    {
      "_id": "5a1f3c9e8b7d4e2f00000f12",
      "title": "Resources",
      "subtitle": "Guidelines and audio lectures",
      "thumbnailSrc": "documents:///app_data/images/notification_exam.png",
      "screen": "tab?index=2"
    }
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001003', 'home_survey', '{
  "items": [
    {
      "_id": "5a1f3c9e8b7d4e2f00000f21",
      "title": "Member Survey",
      "thumbnailSrc": "documents:///app_data/images/survey_banner.png",
      "screen": "chest-survey?_id=5a1f3c9e8b7d4e2f00000e51&title=Member%20Survey&submitTitle=Submit%20Survey"
    }
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001004', 'home_tweets', '{
  "items": [
    {
      "type": "footer",
      "title": "See All",
      "screen": "webbrowser?scope=widget&modal=1&src=https%3A%2F%2Ftwitter.com%2Fexampletimeline"
    }
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001005', 'resources_banner', '{
  "items": [
    {
      "_id": "5a1f3c9e8b7d4e2f00000f31",
      "title": "Basic and Clinical Science Course",
      "subtitle": "The Academy''s 13-section core curriculum",
      "thumbnailSrc": "documents:///app_data/images/resources_banner.png",
      "color": "#00395a",
      "screen": "webview-fit?title=BCSC&src=https%3A%2F%2Fwww.aao.org%2Feducation%2Fbcsc"
    }
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001006', 'resources_guidelines', '{
  "items": [
    [
      {
        "_id": "5a1f3c9e8b7d4e2f00000f41",
        "title": "Primary Open-Angle Glaucoma PPP",
        "thumbnailSrc": "documents:///app_data/images/mosaic_ppp_glaucoma.png",
        "color": "#1f6f8b",
        "screen": "webview-fit?title=Primary%20Open-Angle%20Glaucoma%20PPP&src=https%3A%2F%2Fwww.aao.org%2Feducation%2Fpreferred-practice-pattern%2Fprimary-open-angle-glaucoma-ppp"
      },
      {
        "_id": "5a1f3c9e8b7d4e2f00000f42",
        "title": "Age-Related Macular Degeneration PPP",
        "thumbnailSrc": "documents:///app_data/images/mosaic_ppp_retina.png",
        "color": "#b03a2e",
        "screen": "webview-fit?title=Age-Related%20Macular%20Degeneration%20PPP&src=https%3A%2F%2Fwww.aao.org%2Feducation%2Fpreferred-practice-pattern%2Fage-related-macular-degeneration-ppp"
      }
    ],
    [
      {
        "_id": "5a1f3c9e8b7d4e2f00000f43",
        "title": "Chapter overviews",
        "thumbnailSrc": "documents:///app_data/images/mosaic_ppp_neuro.png",
        "color": "#6c3483",
        "screen": "custom-html-screen?title=Glaucoma%3A%20Overview&customPageID=5a1f3c9e8b7d4e2f00000c03"
      },
      {
        "_id": "5a1f3c9e8b7d4e2f00000f44",
        "title": "EyeWiki",
        "thumbnailSrc": "documents:///app_data/images/mosaic_eyewiki.png",
        "color": "#2e8b57",
        "screen": "webview-fit?title=EyeWiki&src=https%3A%2F%2Feyewiki.org"
      }
    ]
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001007', 'resources_audio', '{
  "items": [
    {
      "_id": "5a1f3c9e8b7d4e2f00000f81",
      "title": "What''s new in glaucoma therapy",
      "subtitle": "Glaucoma section",
      "duration": "0:02",
      "screen": "media-viewer?_id=5a1f3c9e8b7d4e2f00000f81&title=What%27s%20new%20in%20glaucoma%20therapy&desc=Rho%20kinase%20inhibitors%2C%20nitric%20oxide-donating%20prostaglandins%20and%20sustained-release%20implants.&src=documents%3A%2F%2F%2Fapp_data%2Fmedia%2Faudio%2Fglaucoma_update.wav"
    },
    {
      "_id": "5a1f3c9e8b7d4e2f00000f82",
      "title": "AMD trials in 10 minutes",
      "subtitle": "Retina section",
      "duration": "0:02",
      "screen": "media-viewer?_id=5a1f3c9e8b7d4e2f00000f82&title=AMD%20trials%20in%2010%20minutes&desc=AREDS%2C%20AREDS2%20and%20the%20anti-VEGF%20treatment%20trials.&src=documents%3A%2F%2F%2Fapp_data%2Fmedia%2Faudio%2Famd_trials.wav"
    },
    {
      "_id": "5a1f3c9e8b7d4e2f00000f83",
      "title": "The pupil examination",
      "subtitle": "Neuro-ophthalmology section",
      "duration": "0:02",
      "screen": "media-viewer?_id=5a1f3c9e8b7d4e2f00000f83&title=The%20pupil%20examination&desc=Relative%20afferent%20pupillary%20defect%2C%20anisocoria%20and%20light-near%20dissociation.&src=documents%3A%2F%2F%2Fapp_data%2Fmedia%2Faudio%2Fneuro_pupils.wav"
    },
    {
      "_id": "5a1f3c9e8b7d4e2f00000f84",
      "title": "All audio lectures",
      "subtitle": "",
      "duration": "",
      "screen": "media-list?title=Audio%20Lectures&dataSet=resources_audio_all&productID=5a1f3c9e8b7d4e2f6a0b1c2d"
    }
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001008', 'resources_audio_all', '{
  "items": [
    {
      "_id": "5a1f3c9e8b7d4e2f00000f81",
      "title": "What''s new in glaucoma therapy",
      "subtitle": "Glaucoma section",
      "duration": "0:02",
      "screen": "media-viewer?_id=5a1f3c9e8b7d4e2f00000f81&title=What%27s%20new%20in%20glaucoma%20therapy&desc=Rho%20kinase%20inhibitors%2C%20nitric%20oxide-donating%20prostaglandins%20and%20sustained-release%20implants.&src=documents%3A%2F%2F%2Fapp_data%2Fmedia%2Faudio%2Fglaucoma_update.wav"
    },
    {
      "_id": "5a1f3c9e8b7d4e2f00000f82",
      "title": "AMD trials in 10 minutes",
      "subtitle": "Retina section",
      "duration": "0:02",
      "screen": "media-viewer?_id=5a1f3c9e8b7d4e2f00000f82&title=AMD%20trials%20in%2010%20minutes&desc=AREDS%2C%20AREDS2%20and%20the%20anti-VEGF%20treatment%20trials.&src=documents%3A%2F%2F%2Fapp_data%2Fmedia%2Faudio%2Famd_trials.wav"
    },
    {
      "_id": "5a1f3c9e8b7d4e2f00000f83",
      "title": "The pupil examination",
      "subtitle": "Neuro-ophthalmology section",
      "duration": "0:02",
      "screen": "media-viewer?_id=5a1f3c9e8b7d4e2f00000f83&title=The%20pupil%20examination&desc=Relative%20afferent%20pupillary%20defect%2C%20anisocoria%20and%20light-near%20dissociation.&src=documents%3A%2F%2F%2Fapp_data%2Fmedia%2Faudio%2Fneuro_pupils.wav"
    }
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001009', 'resources_about', '{
  "items": [
    {
      "desc": "Resources are selected by the editorial board to complement the question bank. Links to external guidelines open in the app; audio lectures play on the device."
    }
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f0000100a', 'apps_intro', '{
  "items": [
    {
      "desc": "Example Studio builds study and reference apps for eye care professionals."
    }
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f0000100b', 'apps_list', '{
  "items": [
    {
      "_id": "5a1f3c9e8b7d4e2f00000f91",
      "title": "AAO Board Review",
      "subtitle": "This app",
      "thumbnailSrc": "documents:///app_data/images/app_icon_board_review.png",
      "screen": "itunes?src=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.evnotra.aao"
    },
    {
      "_id": "5a1f3c9e8b7d4e2f00000f92",
      "title": "EyeWiki Reader",
      "subtitle": "Encyclopedia of eye care",
      "thumbnailSrc": "documents:///app_data/images/app_icon_eyewiki.png",
      "screen": "itunes?src=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dorg.example.eyewiki"
    },
    {
      "_id": "5a1f3c9e8b7d4e2f00000f93",
      "title": "Ophthalmic Coding",
      "subtitle": "Coding and billing guide",
      "thumbnailSrc": "documents:///app_data/images/app_icon_coding.png",
      "screen": "itunes?src=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dorg.example.ophthcoding"
    }
  ]
}', NULL, NULL);

-- ===== Feed widgets: home feed (contentIndex 0) and resources (contentIndex 2) of the default screen, and the "Apps by" screen.
INSERT INTO screenWidget (_id, screen_id, contentIndex, position, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001201', '563d461d4bad302d530103d8', 0, 1, '{
  "className": "AMBannerCarouselCell",
  "type": "feed-section",
  "sectionStyle": "AMBannerCarouselCell",
  "itemStyle": "AMBannerCarouselCell",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "Good to see you, {user.fullName}",
    "scope": "feed",
    "parameters": {}
  },
  "title": "Good to see you, {user.fullName}",
  "dataSet": "home_banner"
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00001202', '563d461d4bad302d530103d8', 0, 2, '{
  "className": "AMNotificationCell",
  "type": "feed-section",
  "sectionStyle": "AMNotificationCell",
  "itemStyle": "AMNotificationCell",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "Get started",
    "scope": "feed",
    "parameters": {}
  },
  "title": "Get started",
  "dataSet": "home_shortcuts"
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00001203', '563d461d4bad302d530103d8', 0, 3, '{
  "className": "QAFeedProgressContentCell",
  "type": "feed-section",
  "sectionStyle": "QAFeedProgressContentCell",
  "itemStyle": "QAFeedProgressContentCell",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": true,
  "analytics": {
    "title": "Your progress by chapter",
    "scope": "qa",
    "parameters": {}
  },
  "title": "Your progress by chapter",
  "dataSrc": "data://qa-data-provider/5a1f3c9e8b7d4e2f6a0b1c2d/collections"
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00001204', '563d461d4bad302d530103d8', 0, 4, '{
  "className": "AMNotificationCell",
  "type": "feed-section",
  "sectionStyle": "AMNotificationCell-SurveyImage",
  "itemStyle": "AMNotificationCell-SurveyImage",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "AMNotificationCell",
    "scope": "survey",
    "parameters": {}
  },
  "dataSet": "home_survey"
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00001205', '563d461d4bad302d530103d8', 0, 5, '{
  "className": "AMTwitterPlainCell",
  "type": "feed-section",
  "sectionStyle": "AMTwitterPlainCell",
  "itemStyle": "AMTwitterPlainCell",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "Latest news",
    "scope": "social",
    "parameters": {}
  },
  "title": "Latest news",
  "dataSet": "home_tweets"
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00001206', '563d461d4bad302d530103d8', 2, 1, '{
  "className": "AMNotificationCell",
  "type": "feed-section",
  "sectionStyle": "AMNotificationCell-ResourcesBanner",
  "itemStyle": "AMNotificationCell-ResourcesBanner",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "AMNotificationCell",
    "scope": "resources",
    "parameters": {}
  },
  "dataSet": "resources_banner"
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00001207', '563d461d4bad302d530103d8', 2, 2, '{
  "className": "AMMosaicCell",
  "type": "feed-section",
  "sectionStyle": "AMMosaicCell",
  "itemStyle": "AMMosaicCell",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "Clinical Guidelines",
    "scope": "resources",
    "parameters": {}
  },
  "title": "Clinical Guidelines",
  "dataSet": "resources_guidelines"
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00001208', '563d461d4bad302d530103d8', 2, 3, '{
  "className": "AMMediaCell",
  "type": "feed-section",
  "sectionStyle": "AMMediaCell",
  "itemStyle": "AMMediaCell",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "Audio Lectures",
    "scope": "resources",
    "parameters": {}
  },
  "title": "Audio Lectures",
  "dataSet": "resources_audio"
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00001209', '563d461d4bad302d530103d8', 2, 4, '{
  "className": "AMTextCell",
  "type": "feed-section",
  "sectionStyle": "AMTextCell",
  "itemStyle": "AMTextCell",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "About these resources",
    "scope": "resources",
    "parameters": {}
  },
  "title": "About these resources",
  "dataSet": "resources_about"
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f0000120a', '5a1f3c9e8b7d4e2f00000e13', 0, 1, '{
  "className": "AMTextCell",
  "type": "feed-section",
  "sectionStyle": "AMTextCell",
  "itemStyle": "AMTextCell",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "About Example Studio",
    "scope": "profile",
    "parameters": {}
  },
  "title": "About Example Studio",
  "dataSet": "apps_intro"
}', NULL, NULL),
  ('5a1f3c9e8b7d4e2f0000120b', '5a1f3c9e8b7d4e2f00000e13', 0, 2, '{
  "className": "AMProfileCarouselCell",
  "type": "feed-section",
  "sectionStyle": "AMProfileCarouselCell-AMMOApps",
  "itemStyle": "AMProfileCarouselCell-AMMOApps",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "Our apps",
    "scope": "profile",
    "parameters": {}
  },
  "title": "Our apps",
  "dataSet": "apps_list"
}', NULL, NULL);

-- ===== Custom pages, their template and the variables the template and pages use.
INSERT INTO customTemplate (_id, name, code) VALUES
  ('5a1f3c9e8b7d4e2f00000d01', 'aao-standard', '<!DOCTYPE html>
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1">
<link rel="stylesheet" href="app_data/custom/pages.css">
<style>h1, h2, a { color: {{brand_color}}; }</style>
</head>
<body>
<header><img src="app_data/images/navbar_logo.png" alt="" width="32" height="32"><span>{{product_name}}</span></header>
<main>
{{content}}
</main>
<footer>Questions or feedback: <a href="mailto:{{support_email}}">{{support_email}}</a><br>{{copyright}}</footer>
</body>
</html>');
INSERT INTO variable (_id, name, type, value, directoryName, fileID, fileName, remoteURL, localURL) VALUES
  ('5a1f3c9e8b7d4e2f00000d11', 'brand_color', 'string', '#00588a', NULL, NULL, NULL, NULL, NULL),
  ('5a1f3c9e8b7d4e2f00000d12', 'product_name', 'string', 'AAO Board Review', NULL, NULL, NULL, NULL, NULL),
  ('5a1f3c9e8b7d4e2f00000d13', 'support_email', 'string', 'support@aao-board-review.example.org', NULL, NULL, NULL, NULL, NULL),
  ('5a1f3c9e8b7d4e2f00000d14', 'copyright', 'string', '© 2024 AAO Board Review. For self-assessment only.', NULL, NULL, NULL, NULL, NULL),
  ('5a1f3c9e8b7d4e2f00000d15', 'cme_hours', 'string', 'up to 5', NULL, NULL, NULL, NULL, NULL);
INSERT INTO customPage (_id, name, title, content, templateID) VALUES
  ('5a1f3c9e8b7d4e2f00000c01', 'about-question-bank', 'About the Question Bank', '<h1>About the Question Bank</h1>
<p>The {{product_name}} question bank follows the structure of the ophthalmology board examinations. Each question has a
single best answer, a rationale that explains every option and references to the literature.</p>
<h2>How to study</h2>
<ul>
<li>Work through a chapter and label each question as <b>Know</b>, <b>Somewhat Know</b> or <b>Don''t Know</b>.</li>
<li>Use the filter to return to the questions you answered incorrectly.</li>
<li>Take a timed mock exam to see your results per topic.</li>
</ul>
<p>Sample questions are open to everyone. The full question bank is unlocked with a purchased product code.</p>', '5a1f3c9e8b7d4e2f00000d01'),
  ('5a1f3c9e8b7d4e2f00000c02', 'earning-cme-credit', 'Earning CME Credit', '<h1>Earning CME Credit</h1>
<p>Chapters marked with credits can earn you {{cme_hours}} AMA PRA Category 1 Credits™.</p>
<ol>
<li>Sign in with your account.</li>
<li>Answer at least the required number of questions in the chapter with the minimum score.</li>
<li>Open <b>Claim CME Credit</b> from the question bank menu and complete the evaluation form.</li>
</ol>
<p>Claimed credits appear in the same list with the date of the claim.</p>', '5a1f3c9e8b7d4e2f00000d01'),
  ('5a1f3c9e8b7d4e2f00000c03', 'glaucoma-overview', 'Glaucoma: Overview', '<h1>Glaucoma</h1>
<p>This chapter covers the diagnosis of open-angle and angle-closure glaucoma, gonioscopy, optic disc evaluation and the
structure-function relationship, followed by medical and surgical management.</p>
<p><img src="app_data/images/pdf_icon.png" alt="" width="24" height="24"> A printable chapter summary is available from the
chapter header.</p>', '5a1f3c9e8b7d4e2f00000d01'),
  ('5a1f3c9e8b7d4e2f00000c04', 'glaucoma-faculty', 'Glaucoma: Faculty', '<h1>Chapter Faculty</h1>
<p>Questions in this chapter were written and reviewed by glaucoma subspecialists on the question bank editorial board.
Faculty members report no financial relationships relevant to this content.</p>', '5a1f3c9e8b7d4e2f00000d01'),
  ('5a1f3c9e8b7d4e2f00000c05', 'retina-overview', 'Retina and Vitreous: Overview', '<h1>Retina and Vitreous</h1>
<p>Medical retina questions cover age-related macular degeneration, diabetic eye disease and retinal imaging. Surgical retina
questions cover retinal detachment and vitreoretinal interface disease.</p>', '5a1f3c9e8b7d4e2f00000d01'),
  ('5a1f3c9e8b7d4e2f00000c06', 'neuro-overview', 'Neuro-Ophthalmology: Overview', '<h1>Neuro-Ophthalmology</h1>
<p>The afferent visual system: optic neuritis, optic disc edema and idiopathic intracranial hypertension, with the landmark
clinical trials that guide treatment.</p>', '5a1f3c9e8b7d4e2f00000d01');
INSERT INTO mailTemplate (_id, name, subject, body, from_address, to_address, cc_address, send_cc_2_user) VALUES
  ('5a1f3c9e8b7d4e2f00000d21', 'ShareThisApp', 'Try the AAO Board Review app', '<p>I have been studying for my ophthalmology boards with the AAO Board Review app. It has practice questions with explanations, timed mock exams and CME credit.</p><p>Get it on Google Play: https://play.google.com/store/apps/details?id=com.evnotra.aao</p>', NULL, NULL, NULL, '0'),
  ('5a1f3c9e8b7d4e2f00000d22', 'CreditsClaimEmail', 'CME credit claim', '<p>Please find my CME credit claim for the chapter listed below.</p>', 'noreply@aao-board-review.example.org', 'cme@aao-board-review.example.org', NULL, '1');

-- ===== Question bank: product 5a1f3c9e8b7d4e2f6a0b1c2d, a free package (anonymous-user) and a paid one.
INSERT INTO qaProduct (_id, title, enableKeywords, showAllQuestions, claimCredits, creditClaimLabel, creditsIntro, showAvailableCreditsInCollectionCells, creditsContactLabel, creditsContactEmail, lockoutMessage, collectionType, frontMatterTitle, frontMatterLocalSrc, frontMatterRemoteSrc) VALUES
  ('5a1f3c9e8b7d4e2f6a0b1c2d', 'AAO Board Review Question Bank', 1, 1, 1, 'Claim CME Credit', 'Answer the questions of a chapter to earn AMA PRA Category 1 Credits™. A chapter becomes claimable once you have answered its required number of questions with the minimum score shown in the chapter.', 1, 'Questions about CME credit? Contact us', 'cme@aao-board-review.example.org', 'Sign in with an account that has purchased the full question bank to unlock these questions.', 'Chapters', 'Front Matter', 'documents:///app_data/pdf/front-matter.pdf', 'https://static.aao-board-review.example.org/pdf/front-matter.pdf');
INSERT INTO qaProductPage (_id, productID, pageID, title, position) VALUES
  ('5a1f3c9e8b7d4e2f00000c81', '5a1f3c9e8b7d4e2f6a0b1c2d', '5a1f3c9e8b7d4e2f00000c01', 'About the Question Bank', 1),
  ('5a1f3c9e8b7d4e2f00000c82', '5a1f3c9e8b7d4e2f6a0b1c2d', '5a1f3c9e8b7d4e2f00000c02', 'Earning CME Credit', 2);
INSERT INTO qaPackage (_id, title, productCode, product_id) VALUES
  ('5a1f3c9e8b7d4e2f00000101', 'Sample Questions', 'anonymous-user', '5a1f3c9e8b7d4e2f6a0b1c2d'),
  ('5a1f3c9e8b7d4e2f00000102', 'Full Question Bank', 'AAO-QBANK-2024', '5a1f3c9e8b7d4e2f6a0b1c2d');
INSERT INTO qaCollection (_id, title, position, product_id, enabled, showAnswerStats, includeSetNameInCells, cmeCredits, mocCredits, cmeProductCode, mocProductCode, claimProcess, claimPageID, claimURL, minimumPercentageCorrect, minimumQuestionsAttempted) VALUES
  ('5a1f3c9e8b7d4e2f00000201', 'Glaucoma', 1, '5a1f3c9e8b7d4e2f6a0b1c2d', 1, 1, 0, 2, 0, NULL, NULL, 'form', NULL, NULL, 70, 3),
  ('5a1f3c9e8b7d4e2f00000202', 'Retina and Vitreous', 2, '5a1f3c9e8b7d4e2f6a0b1c2d', 1, 1, 1, 2, 1, 'AAO-QBANK-2024', 'AAO-QBANK-2024', 'form', NULL, NULL, 75, 4),
  ('5a1f3c9e8b7d4e2f00000203', 'Neuro-Ophthalmology', 3, '5a1f3c9e8b7d4e2f6a0b1c2d', 1, 0, 0, 0, 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO qaCollectionPage (_id, collectionID, pageID, shortTitle, position) VALUES
  ('5a1f3c9e8b7d4e2f00000c91', '5a1f3c9e8b7d4e2f00000201', '5a1f3c9e8b7d4e2f00000c03', 'Overview', 1),
  ('5a1f3c9e8b7d4e2f00000c92', '5a1f3c9e8b7d4e2f00000201', '5a1f3c9e8b7d4e2f00000c04', 'Faculty', 2),
  ('5a1f3c9e8b7d4e2f00000c93', '5a1f3c9e8b7d4e2f00000202', '5a1f3c9e8b7d4e2f00000c05', 'Overview', 1),
  ('5a1f3c9e8b7d4e2f00000c94', '5a1f3c9e8b7d4e2f00000203', '5a1f3c9e8b7d4e2f00000c06', 'Overview', 1);
INSERT INTO qaQuestionSet (_id, product_id, collection_id, title, position, pdfLocalSrc, pdfRemoteSrc) VALUES
  ('5a1f3c9e8b7d4e2f00000301', '5a1f3c9e8b7d4e2f6a0b1c2d', '5a1f3c9e8b7d4e2f00000201', 'Diagnosis', 1, 'documents:///app_data/pdf/glaucoma-chapter-summary.pdf', 'https://static.aao-board-review.example.org/pdf/glaucoma-chapter-summary.pdf'),
  ('5a1f3c9e8b7d4e2f00000302', '5a1f3c9e8b7d4e2f6a0b1c2d', '5a1f3c9e8b7d4e2f00000201', 'Management', 2, 'documents:///app_data/pdf/glaucoma-chapter-summary.pdf', 'https://static.aao-board-review.example.org/pdf/glaucoma-chapter-summary.pdf'),
  ('5a1f3c9e8b7d4e2f00000303', '5a1f3c9e8b7d4e2f6a0b1c2d', '5a1f3c9e8b7d4e2f00000202', 'Medical Retina', 1, 'documents:///app_data/pdf/retina-chapter-summary.pdf', 'https://static.aao-board-review.example.org/pdf/retina-chapter-summary.pdf'),
  ('5a1f3c9e8b7d4e2f00000304', '5a1f3c9e8b7d4e2f6a0b1c2d', '5a1f3c9e8b7d4e2f00000202', 'Surgical Retina', 2, 'documents:///app_data/pdf/retina-chapter-summary.pdf', 'https://static.aao-board-review.example.org/pdf/retina-chapter-summary.pdf'),
  ('5a1f3c9e8b7d4e2f00000305', '5a1f3c9e8b7d4e2f6a0b1c2d', '5a1f3c9e8b7d4e2f00000203', 'Afferent Visual System', 1, NULL, NULL);
INSERT INTO qaPackageSet (_id, package_id, set_id) VALUES
  ('5a1f3c9e8b7d4e2f00000381', '5a1f3c9e8b7d4e2f00000101', '5a1f3c9e8b7d4e2f00000301'),
  ('5a1f3c9e8b7d4e2f00000382', '5a1f3c9e8b7d4e2f00000101', '5a1f3c9e8b7d4e2f00000303'),
  ('5a1f3c9e8b7d4e2f00000383', '5a1f3c9e8b7d4e2f00000102', '5a1f3c9e8b7d4e2f00000301'),
  ('5a1f3c9e8b7d4e2f00000384', '5a1f3c9e8b7d4e2f00000102', '5a1f3c9e8b7d4e2f00000302'),
  ('5a1f3c9e8b7d4e2f00000385', '5a1f3c9e8b7d4e2f00000102', '5a1f3c9e8b7d4e2f00000303'),
  ('5a1f3c9e8b7d4e2f00000386', '5a1f3c9e8b7d4e2f00000102', '5a1f3c9e8b7d4e2f00000304'),
  ('5a1f3c9e8b7d4e2f00000387', '5a1f3c9e8b7d4e2f00000102', '5a1f3c9e8b7d4e2f00000305');
-- One statement per question, columns on their own lines.
-- 1. Ocular hypertension: risk of conversion
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f00000401',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000201',
  '5a1f3c9e8b7d4e2f00000301',
  1,
  'Ocular hypertension: risk of conversion',
  '<p>A 62-year-old man has an intraocular pressure of 26 mm Hg in both eyes, cup-to-disc ratios of 0.4, normal standard automated perimetry and a central corneal thickness of 505 &micro;m in each eye.</p><p>According to the Ocular Hypertension Treatment Study, which of the following baseline findings most strongly predicts his conversion to primary open-angle glaucoma?</p>',
  '<p><b>Thin central corneal thickness</b> was one of the strongest independent predictors of conversion in the Ocular Hypertension Treatment Study (OHTS), together with older age, higher intraocular pressure, a larger vertical cup-to-disc ratio and a greater pattern standard deviation.</p><p>African ancestry was a risk factor in the univariate analysis but was no longer significant once corneal thickness and cup-to-disc ratio were included. Self-reported diabetes appeared protective in OHTS, a finding attributed to selection because patients with diabetic retinopathy were excluded. Myopia and sex were not independent predictors.</p>',
  'question',
  'question',
  0,
  NULL,
  0,
  1);
-- 2. Gonioscopy in pigment dispersion
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f00000402',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000201',
  '5a1f3c9e8b7d4e2f00000301',
  2,
  'Gonioscopy in pigment dispersion',
  '<p>A 34-year-old myopic man has radial, midperipheral iris transillumination defects and a vertical band of pigment on the corneal endothelium in both eyes.</p><p>Which gonioscopic finding is most characteristic of his condition?</p>',
  '<p>Pigment dispersion syndrome produces a <b>dense, homogeneous band of pigment</b> over the posterior trabecular meshwork around the whole angle. The iris is typically concave, with iris-zonular contact that releases pigment from the posterior iris epithelium, giving midperipheral transillumination defects and a Krukenberg spindle.</p><p>Peripheral anterior synechiae suggest angle closure or an iridocorneal endothelial syndrome; blood in the Schlemm canal suggests raised episcleral venous pressure; a widened ciliary body band indicates angle recession after blunt trauma.</p>',
  'question',
  'question',
  0,
  NULL,
  0,
  1);
-- 3. Structure-function correlation of a rim notch
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f00000403',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000201',
  '5a1f3c9e8b7d4e2f00000301',
  3,
  'Structure-function correlation of a rim notch',
  '<p>A 70-year-old woman with primary open-angle glaucoma has the optic disc appearance shown in Figure 1, with focal thinning of the inferior neuroretinal rim.</p>{{Figure 1}}<p>Which visual field defect is expected in this eye?</p>',
  '<p>Retinal ganglion cell axons from the inferior retina enter the <b>inferior</b> pole of the optic disc. Loss of the inferior neuroretinal rim therefore produces a defect in the <b>superior</b> visual field, typically an arcuate scotoma or a superior nasal step that respects the horizontal meridian (Figure 2).</p><p>A temporal wedge defect follows loss of the nasal rim, and a central scotoma is not an early glaucomatous defect.</p>',
  'question',
  'question',
  0,
  NULL,
  2,
  1);
-- 4. Prostaglandin-associated periorbitopathy
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f00000404',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000201',
  '5a1f3c9e8b7d4e2f00000302',
  4,
  'Prostaglandin-associated periorbitopathy',
  '<p>A 58-year-old woman using a topical glaucoma medication in one eye notices that the upper eyelid of that eye looks hollow and that the lid crease has deepened.</p><p>Which medication is most likely responsible?</p>',
  '<p>Prostaglandin analogues can cause <b>prostaglandin-associated periorbitopathy</b>: loss of periorbital fat, deepening of the upper eyelid sulcus, involution of dermatochalasis and enophthalmos. It is most often reported with <b>bimatoprost</b> and may partly reverse after the drug is stopped.</p><p>Brimonidine is associated with follicular conjunctivitis; timolol and dorzolamide do not cause these changes.</p>',
  'question',
  'question',
  0,
  NULL,
  0,
  1);
-- 1. AREDS2 supplement formulation
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f00000405',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000202',
  '5a1f3c9e8b7d4e2f00000303',
  1,
  'AREDS2 supplement formulation',
  '<p>A 68-year-old former smoker has large drusen in both eyes and intermediate age-related macular degeneration.</p><p>Based on the Age-Related Eye Disease Study 2, which change to the original AREDS supplement is recommended for him?</p>',
  '<p>AREDS2 found that <b>lutein and zeaxanthin</b> are an appropriate substitute for beta-carotene, which increases the risk of lung cancer in current and former smokers. Adding omega-3 fatty acids gave no further benefit, and lowering the zinc dose did not change the outcome; zinc remains part of the formulation.</p>',
  'question',
  'question',
  0,
  NULL,
  0,
  1);
-- 2. Protocol T: choice of anti-VEGF agent
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f00000406',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000202',
  '5a1f3c9e8b7d4e2f00000303',
  2,
  'Protocol T: choice of anti-VEGF agent',
  '<p>A 55-year-old man with type 2 diabetes has center-involved diabetic macular edema in the right eye with a visual acuity of 20/63.</p><p>In the DRCR Retina Network Protocol T trial, which agent produced the greatest mean visual acuity gain at 1 year in eyes with a baseline acuity of 20/50 or worse?</p>',
  '<p>In Protocol T, eyes with baseline visual acuity of 20/50 or worse gained the most letters at 1 year with <b>aflibercept</b>. In eyes with better baseline acuity the three anti-VEGF agents gave similar results. By 2 years the difference between aflibercept and ranibizumab in the worse-vision group was no longer statistically significant. Triamcinolone was not part of Protocol T.</p>',
  'question',
  'question',
  0,
  NULL,
  0,
  1);
-- 3. Angiographic sign of central serous chorioretinopathy
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f00000407',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000202',
  '5a1f3c9e8b7d4e2f00000303',
  3,
  'Angiographic sign of central serous chorioretinopathy',
  '<p>A 42-year-old man who recently began taking oral prednisone has blurred, dim central vision in the left eye and a serous detachment of the neurosensory retina at the macula.</p><p>Which fluorescein angiographic finding is most characteristic of his condition?</p>',
  '<p>Central serous chorioretinopathy typically shows a focal leak at the level of the retinal pigment epithelium that enlarges as an <b>expansile dot</b> (inkblot) or rises as a <b>smokestack</b> into the serous detachment (Figure 1). Corticosteroid use is a well-known risk factor.</p><p>Petaloid leakage indicates cystoid macular edema; early lacy hyperfluorescence indicates classic choroidal neovascularization.</p>',
  'question',
  'question',
  0,
  NULL,
  1,
  1);
-- 4. Rhegmatogenous vs exudative detachment
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f00000408',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000202',
  '5a1f3c9e8b7d4e2f00000304',
  4,
  'Rhegmatogenous vs exudative detachment',
  '<p>A 61-year-old myopic man reports new floaters followed by a shadow in his inferior visual field. Examination shows a superior retinal detachment.</p><p>Which finding most strongly favors a rhegmatogenous rather than an exudative detachment?</p>',
  '<p>Pigmented cells in the anterior vitreous (<b>tobacco dust, Shafer sign</b>) are strongly associated with a retinal break, and a rhegmatogenous detachment usually has a corrugated, mobile surface. Shifting subretinal fluid and choroidal thickening point to an exudative detachment, and a concave, immobile retina under taut membranes is typical of a tractional detachment.</p>',
  'question',
  'question',
  0,
  NULL,
  0,
  1);
-- 1. Optic Neuritis Treatment Trial
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f00000409',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000203',
  '5a1f3c9e8b7d4e2f00000305',
  1,
  'Optic Neuritis Treatment Trial',
  '<p>A 28-year-old woman has painful loss of vision in the right eye for 4 days, a right relative afferent pupillary defect and a normal-appearing optic disc. MRI shows 2 periventricular white matter lesions.</p><p>According to the Optic Neuritis Treatment Trial, which treatment increases the risk of recurrent optic neuritis?</p>',
  '<p>In the Optic Neuritis Treatment Trial, <b>standard-dose oral prednisone alone</b> was associated with an increased rate of new episodes of optic neuritis and is not recommended. Intravenous methylprednisolone followed by oral prednisone sped visual recovery but did not change the final visual outcome.</p>',
  'question',
  'question',
  0,
  NULL,
  0,
  1);
-- 2. Papilledema vs optic disc drusen
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f0000040a',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000203',
  '5a1f3c9e8b7d4e2f00000305',
  2,
  'Papilledema vs optic disc drusen',
  '<p>A 19-year-old woman is referred for elevated optic discs found at a routine examination.</p><p>Which finding best indicates true optic disc edema rather than pseudopapilledema from buried optic disc drusen?</p>',
  '<p>In true disc edema the swollen peripapillary nerve fiber layer <b>obscures the overlying retinal vessels</b>. With drusen the vessels remain clearly visible over the elevated disc. Spontaneous venous pulsations are absent in about 10% to 20% of normal people, and disc elevation and an enlarged blind spot occur in both conditions.</p>',
  'question',
  'question',
  0,
  NULL,
  0,
  1);
-- 3. IIHTT: acetazolamide
INSERT INTO qaQuestion (_id, product_id, collection_id, set_id, number, title, questionBody, rationaleBody, itemType, contentType, compactAnswers, icon, imageCount, enabled) VALUES (
  '5a1f3c9e8b7d4e2f0000040b',
  '5a1f3c9e8b7d4e2f6a0b1c2d',
  '5a1f3c9e8b7d4e2f00000203',
  '5a1f3c9e8b7d4e2f00000305',
  3,
  'IIHTT: acetazolamide',
  '<p>A 31-year-old woman with idiopathic intracranial hypertension and mild visual field loss is starting a low-sodium weight-reduction diet.</p><p>In the Idiopathic Intracranial Hypertension Treatment Trial, what was the effect of adding acetazolamide to the diet?</p>',
  '<p>In the IIHTT, acetazolamide plus diet gave a <b>modest improvement in perimetric mean deviation</b> compared with diet alone, along with greater improvement in papilledema grade, quality of life and weight loss.</p>',
  'question',
  'question',
  0,
  NULL,
  0,
  1);
INSERT INTO qaAnswerVariant (_id, question_id, text, isCorrect, position) VALUES
  ('5a1f3c9e8b7d4e2f00005000', '5a1f3c9e8b7d4e2f00000401', 'Diabetes mellitus', 0, 1),
  ('5a1f3c9e8b7d4e2f00005001', '5a1f3c9e8b7d4e2f00000401', 'Thin central corneal thickness', 1, 2),
  ('5a1f3c9e8b7d4e2f00005002', '5a1f3c9e8b7d4e2f00000401', 'Myopia', 0, 3),
  ('5a1f3c9e8b7d4e2f00005003', '5a1f3c9e8b7d4e2f00000401', 'Female sex', 0, 4),
  ('5a1f3c9e8b7d4e2f00005010', '5a1f3c9e8b7d4e2f00000402', 'Peripheral anterior synechiae extending to the Schwalbe line', 0, 1),
  ('5a1f3c9e8b7d4e2f00005011', '5a1f3c9e8b7d4e2f00000402', 'Dense, homogeneous pigmentation of the trabecular meshwork for 360°', 1, 2),
  ('5a1f3c9e8b7d4e2f00005012', '5a1f3c9e8b7d4e2f00000402', 'Blood in the Schlemm canal', 0, 3),
  ('5a1f3c9e8b7d4e2f00005013', '5a1f3c9e8b7d4e2f00000402', 'A widened ciliary body band in one quadrant', 0, 4),
  ('5a1f3c9e8b7d4e2f00005020', '5a1f3c9e8b7d4e2f00000403', 'Superior arcuate scotoma', 1, 1),
  ('5a1f3c9e8b7d4e2f00005021', '5a1f3c9e8b7d4e2f00000403', 'Inferior arcuate scotoma', 0, 2),
  ('5a1f3c9e8b7d4e2f00005022', '5a1f3c9e8b7d4e2f00000403', 'Central scotoma', 0, 3),
  ('5a1f3c9e8b7d4e2f00005023', '5a1f3c9e8b7d4e2f00000403', 'Temporal wedge defect', 0, 4),
  ('5a1f3c9e8b7d4e2f00005030', '5a1f3c9e8b7d4e2f00000404', 'Timolol', 0, 1),
  ('5a1f3c9e8b7d4e2f00005031', '5a1f3c9e8b7d4e2f00000404', 'Brimonidine', 0, 2),
  ('5a1f3c9e8b7d4e2f00005032', '5a1f3c9e8b7d4e2f00000404', 'Bimatoprost', 1, 3),
  ('5a1f3c9e8b7d4e2f00005033', '5a1f3c9e8b7d4e2f00000404', 'Dorzolamide', 0, 4),
  ('5a1f3c9e8b7d4e2f00005040', '5a1f3c9e8b7d4e2f00000405', 'Adding omega-3 long-chain polyunsaturated fatty acids', 0, 1),
  ('5a1f3c9e8b7d4e2f00005041', '5a1f3c9e8b7d4e2f00000405', 'Replacing beta-carotene with lutein and zeaxanthin', 1, 2),
  ('5a1f3c9e8b7d4e2f00005042', '5a1f3c9e8b7d4e2f00000405', 'Removing zinc from the formulation', 0, 3),
  ('5a1f3c9e8b7d4e2f00005043', '5a1f3c9e8b7d4e2f00000405', 'Doubling the dose of vitamin C', 0, 4),
  ('5a1f3c9e8b7d4e2f00005050', '5a1f3c9e8b7d4e2f00000406', 'Aflibercept', 1, 1),
  ('5a1f3c9e8b7d4e2f00005051', '5a1f3c9e8b7d4e2f00000406', 'Bevacizumab', 0, 2),
  ('5a1f3c9e8b7d4e2f00005052', '5a1f3c9e8b7d4e2f00000406', 'Ranibizumab', 0, 3),
  ('5a1f3c9e8b7d4e2f00005053', '5a1f3c9e8b7d4e2f00000406', 'Intravitreal triamcinolone', 0, 4),
  ('5a1f3c9e8b7d4e2f00005060', '5a1f3c9e8b7d4e2f00000407', 'Petaloid hyperfluorescence in the late frames', 0, 1),
  ('5a1f3c9e8b7d4e2f00005061', '5a1f3c9e8b7d4e2f00000407', 'Expansile dot or “smokestack” leakage', 1, 2),
  ('5a1f3c9e8b7d4e2f00005062', '5a1f3c9e8b7d4e2f00000407', 'Early lacy hyperfluorescence with late leakage', 0, 3),
  ('5a1f3c9e8b7d4e2f00005063', '5a1f3c9e8b7d4e2f00000407', 'Blocked fluorescence from subretinal hemorrhage', 0, 4),
  ('5a1f3c9e8b7d4e2f00005070', '5a1f3c9e8b7d4e2f00000408', 'Subretinal fluid that shifts with head position', 0, 1),
  ('5a1f3c9e8b7d4e2f00005071', '5a1f3c9e8b7d4e2f00000408', 'Pigmented cells in the anterior vitreous (Shafer sign)', 1, 2),
  ('5a1f3c9e8b7d4e2f00005072', '5a1f3c9e8b7d4e2f00000408', 'A concave, immobile detachment with taut preretinal membranes', 0, 3),
  ('5a1f3c9e8b7d4e2f00005073', '5a1f3c9e8b7d4e2f00000408', 'Choroidal thickening on ultrasonography', 0, 4),
  ('5a1f3c9e8b7d4e2f00005080', '5a1f3c9e8b7d4e2f00000409', 'Oral prednisone alone at 1 mg/kg per day', 1, 1),
  ('5a1f3c9e8b7d4e2f00005081', '5a1f3c9e8b7d4e2f00000409', 'Intravenous methylprednisolone followed by oral prednisone', 0, 2),
  ('5a1f3c9e8b7d4e2f00005082', '5a1f3c9e8b7d4e2f00000409', 'Observation without treatment', 0, 3),
  ('5a1f3c9e8b7d4e2f00005083', '5a1f3c9e8b7d4e2f00000409', 'Intravenous immunoglobulin', 0, 4),
  ('5a1f3c9e8b7d4e2f00005090', '5a1f3c9e8b7d4e2f0000040a', 'Absent spontaneous venous pulsations', 0, 1),
  ('5a1f3c9e8b7d4e2f00005091', '5a1f3c9e8b7d4e2f0000040a', 'Obscuration of the peripapillary vessels by the swollen nerve fiber layer', 1, 2),
  ('5a1f3c9e8b7d4e2f00005092', '5a1f3c9e8b7d4e2f0000040a', 'An enlarged blind spot on perimetry', 0, 3),
  ('5a1f3c9e8b7d4e2f00005093', '5a1f3c9e8b7d4e2f0000040a', 'Elevation of the optic disc', 0, 4),
  ('5a1f3c9e8b7d4e2f000050a0', '5a1f3c9e8b7d4e2f0000040b', 'No difference in visual field outcome', 0, 1),
  ('5a1f3c9e8b7d4e2f000050a1', '5a1f3c9e8b7d4e2f0000040b', 'A modest improvement in perimetric mean deviation', 1, 2),
  ('5a1f3c9e8b7d4e2f000050a2', '5a1f3c9e8b7d4e2f0000040b', 'Worse visual acuity from metabolic acidosis', 0, 3),
  ('5a1f3c9e8b7d4e2f000050a3', '5a1f3c9e8b7d4e2f0000040b', 'Resolution of papilledema in every patient', 0, 4);
-- Peer answer counts per answer variant (AMAnswerTally), as a JSON array in variant position order.
INSERT INTO qaAnswerTally (_id, question_id, tallies) VALUES
  ('5a1f3c9e8b7d4e2f00005800', '5a1f3c9e8b7d4e2f00000401', '[112, 486, 57, 41]'),
  ('5a1f3c9e8b7d4e2f00005801', '5a1f3c9e8b7d4e2f00000402', '[38, 402, 61, 74]'),
  ('5a1f3c9e8b7d4e2f00005802', '5a1f3c9e8b7d4e2f00000403', '[455, 96, 22, 31]'),
  ('5a1f3c9e8b7d4e2f00005803', '5a1f3c9e8b7d4e2f00000404', '[20, 44, 301, 15]'),
  ('5a1f3c9e8b7d4e2f00005804', '5a1f3c9e8b7d4e2f00000405', '[88, 512, 40, 23]'),
  ('5a1f3c9e8b7d4e2f00005805', '5a1f3c9e8b7d4e2f00000406', '[367, 121, 98, 14]'),
  ('5a1f3c9e8b7d4e2f00005806', '5a1f3c9e8b7d4e2f00000407', '[34, 388, 70, 19]'),
  ('5a1f3c9e8b7d4e2f00005807', '5a1f3c9e8b7d4e2f00000408', '[51, 233, 37, 12]'),
  ('5a1f3c9e8b7d4e2f00005808', '5a1f3c9e8b7d4e2f00000409', '[201, 149, 66, 20]'),
  ('5a1f3c9e8b7d4e2f00005809', '5a1f3c9e8b7d4e2f0000040a', '[112, 276, 41, 30]'),
  ('5a1f3c9e8b7d4e2f0000580a', '5a1f3c9e8b7d4e2f0000040b', '[70, 244, 18, 9]');
INSERT INTO qaReference (_id, question_id, position, reference, journalScreen, pubMedScreen, doiScreen) VALUES
  ('5a1f3c9e8b7d4e2f00006000', '5a1f3c9e8b7d4e2f00000401', 1, 'Gordon MO, Beiser JA, Brandt JD, et al. The Ocular Hypertension Treatment Study: baseline factors that predict the onset of primary open-angle glaucoma. <i>Arch Ophthalmol.</i> 2002;120(6):714-720.', NULL, 'webview-fit?title=PubMed&src=https%3A%2F%2Fpubmed.ncbi.nlm.nih.gov%2F%3Fterm%3DOcular%2BHypertension%2BTreatment%2BStudy%2Bbaseline%2Bfactors%2Bpredict%2Bonset', NULL),
  ('5a1f3c9e8b7d4e2f00006001', '5a1f3c9e8b7d4e2f00000401', 2, 'Basic and Clinical Science Course, Section 10: Glaucoma. San Francisco: American Academy of Ophthalmology.', 'webview-fit?title=BCSC&src=https%3A%2F%2Fwww.aao.org%2Feducation%2Fbcsc', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00006008', '5a1f3c9e8b7d4e2f00000402', 1, 'Basic and Clinical Science Course, Section 10: Glaucoma. Chapter: Open-angle glaucoma, pigment dispersion syndrome.', 'webview-fit?title=BCSC&src=https%3A%2F%2Fwww.aao.org%2Feducation%2Fbcsc', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00006010', '5a1f3c9e8b7d4e2f00000403', 1, 'Basic and Clinical Science Course, Section 10: Glaucoma. Chapter: Clinical evaluation of the optic nerve and visual field.', 'webview-fit?title=BCSC&src=https%3A%2F%2Fwww.aao.org%2Feducation%2Fbcsc', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00006018', '5a1f3c9e8b7d4e2f00000404', 1, 'Basic and Clinical Science Course, Section 10: Glaucoma. Chapter: Medical management of glaucoma.', 'webview-fit?title=BCSC&src=https%3A%2F%2Fwww.aao.org%2Feducation%2Fbcsc', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00006020', '5a1f3c9e8b7d4e2f00000405', 1, 'Age-Related Eye Disease Study 2 Research Group. Lutein + zeaxanthin and omega-3 fatty acids for age-related macular degeneration: the AREDS2 randomized clinical trial. <i>JAMA.</i> 2013;309(19):2005-2015.', NULL, 'webview-fit?title=PubMed&src=https%3A%2F%2Fpubmed.ncbi.nlm.nih.gov%2F%3Fterm%3DAREDS2%2Blutein%2Bzeaxanthin%2Bomega-3%2Brandomized%2Bclinical%2Btrial', 'webview-fit?title=DOI&src=https%3A%2F%2Fdoi.org%2F10.1001%2Fjama.2013.4997'),
  ('5a1f3c9e8b7d4e2f00006028', '5a1f3c9e8b7d4e2f00000406', 1, 'Diabetic Retinopathy Clinical Research Network; Wells JA, Glassman AR, Ayala AR, et al. Aflibercept, bevacizumab, or ranibizumab for diabetic macular edema. <i>N Engl J Med.</i> 2015;372(13):1193-1203.', NULL, 'webview-fit?title=PubMed&src=https%3A%2F%2Fpubmed.ncbi.nlm.nih.gov%2F%3Fterm%3DAflibercept%2Bbevacizumab%2Branibizumab%2Bdiabetic%2Bmacular%2Bedema%2BProtocol%2BT', 'webview-fit?title=DOI&src=https%3A%2F%2Fdoi.org%2F10.1056%2FNEJMoa1414264'),
  ('5a1f3c9e8b7d4e2f00006030', '5a1f3c9e8b7d4e2f00000407', 1, 'Basic and Clinical Science Course, Section 12: Retina and Vitreous. Chapter: Central serous chorioretinopathy.', 'webview-fit?title=BCSC&src=https%3A%2F%2Fwww.aao.org%2Feducation%2Fbcsc', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00006038', '5a1f3c9e8b7d4e2f00000408', 1, 'Basic and Clinical Science Course, Section 12: Retina and Vitreous. Chapter: Retinal detachment.', 'webview-fit?title=BCSC&src=https%3A%2F%2Fwww.aao.org%2Feducation%2Fbcsc', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00006040', '5a1f3c9e8b7d4e2f00000409', 1, 'Beck RW, Cleary PA, Anderson MM Jr, et al. A randomized, controlled trial of corticosteroids in the treatment of acute optic neuritis. <i>N Engl J Med.</i> 1992;326(9):581-588.', NULL, 'webview-fit?title=PubMed&src=https%3A%2F%2Fpubmed.ncbi.nlm.nih.gov%2F%3Fterm%3Drandomized%2Bcontrolled%2Btrial%2Bcorticosteroids%2Bacute%2Boptic%2Bneuritis%2B1992', 'webview-fit?title=DOI&src=https%3A%2F%2Fdoi.org%2F10.1056%2FNEJM199202273260901'),
  ('5a1f3c9e8b7d4e2f00006048', '5a1f3c9e8b7d4e2f0000040a', 1, 'Basic and Clinical Science Course, Section 5: Neuro-Ophthalmology. Chapter: The patient with decreased vision: the swollen optic disc.', 'webview-fit?title=BCSC&src=https%3A%2F%2Fwww.aao.org%2Feducation%2Fbcsc', NULL, NULL),
  ('5a1f3c9e8b7d4e2f00006050', '5a1f3c9e8b7d4e2f0000040b', 1, 'NORDIC Idiopathic Intracranial Hypertension Study Group Writing Committee. Effect of acetazolamide on visual function in patients with idiopathic intracranial hypertension and mild visual loss. <i>JAMA.</i> 2014;311(16):1641-1651.', NULL, 'webview-fit?title=PubMed&src=https%3A%2F%2Fpubmed.ncbi.nlm.nih.gov%2F%3Fterm%3Dacetazolamide%2Bvisual%2Bfunction%2Bidiopathic%2Bintracranial%2Bhypertension%2Bmild%2Bvisual%2Bloss', 'webview-fit?title=DOI&src=https%3A%2F%2Fdoi.org%2F10.1001%2Fjama.2014.3312');
INSERT INTO qaMedia (_id, question_id, position, title, section, type, desc, videoURL, src) VALUES
  ('5a1f3c9e8b7d4e2f00007010', '5a1f3c9e8b7d4e2f00000403', 1, 'Figure 1', 'question', 'image', 'Optic disc photograph: focal notch of the inferior neuroretinal rim.', NULL, 'documents:///app_data/media/optic_disc_inferior_notch.png'),
  ('5a1f3c9e8b7d4e2f00007011', '5a1f3c9e8b7d4e2f00000403', 2, 'Figure 2', 'answer', 'image', 'Automated perimetry: superior arcuate scotoma respecting the horizontal meridian.', NULL, 'documents:///app_data/media/visual_field_superior_arcuate.png'),
  ('5a1f3c9e8b7d4e2f00007030', '5a1f3c9e8b7d4e2f00000407', 1, 'Figure 1', 'answer', 'image', 'Fluorescein angiography: smokestack leakage into a serous detachment.', NULL, 'documents:///app_data/media/fa_smokestack_leakage.png');
INSERT INTO qaExam (_id, title, product_id, position, enabled, numberOfRequiredQuestions) VALUES
  ('5a1f3c9e8b7d4e2f00000801', 'Mock Exam 1: Core Concepts', '5a1f3c9e8b7d4e2f6a0b1c2d', 1, 1, 6),
  ('5a1f3c9e8b7d4e2f00000802', 'Mock Exam 2: Subspecialty Review', '5a1f3c9e8b7d4e2f6a0b1c2d', 2, 1, 5);
INSERT INTO qaExamQuestion (_id, exam_id, question_id, position) VALUES
  ('5a1f3c9e8b7d4e2f00008100', '5a1f3c9e8b7d4e2f00000801', '5a1f3c9e8b7d4e2f00000401', 1),
  ('5a1f3c9e8b7d4e2f00008101', '5a1f3c9e8b7d4e2f00000801', '5a1f3c9e8b7d4e2f00000402', 2),
  ('5a1f3c9e8b7d4e2f00008102', '5a1f3c9e8b7d4e2f00000801', '5a1f3c9e8b7d4e2f00000403', 3),
  ('5a1f3c9e8b7d4e2f00008103', '5a1f3c9e8b7d4e2f00000801', '5a1f3c9e8b7d4e2f00000405', 4),
  ('5a1f3c9e8b7d4e2f00008104', '5a1f3c9e8b7d4e2f00000801', '5a1f3c9e8b7d4e2f00000406', 5),
  ('5a1f3c9e8b7d4e2f00008105', '5a1f3c9e8b7d4e2f00000801', '5a1f3c9e8b7d4e2f00000407', 6),
  ('5a1f3c9e8b7d4e2f00008110', '5a1f3c9e8b7d4e2f00000802', '5a1f3c9e8b7d4e2f00000404', 1),
  ('5a1f3c9e8b7d4e2f00008111', '5a1f3c9e8b7d4e2f00000802', '5a1f3c9e8b7d4e2f00000408', 2),
  ('5a1f3c9e8b7d4e2f00008112', '5a1f3c9e8b7d4e2f00000802', '5a1f3c9e8b7d4e2f00000409', 3),
  ('5a1f3c9e8b7d4e2f00008113', '5a1f3c9e8b7d4e2f00000802', '5a1f3c9e8b7d4e2f0000040a', 4),
  ('5a1f3c9e8b7d4e2f00008114', '5a1f3c9e8b7d4e2f00000802', '5a1f3c9e8b7d4e2f0000040b', 5);
INSERT INTO qaPackageExam (_id, package_id, exam_id) VALUES
  ('5a1f3c9e8b7d4e2f00008800', '5a1f3c9e8b7d4e2f00000101', '5a1f3c9e8b7d4e2f00000801'),
  ('5a1f3c9e8b7d4e2f00008801', '5a1f3c9e8b7d4e2f00000102', '5a1f3c9e8b7d4e2f00000802');
INSERT INTO qaTaxonomy (_id, name, enabled, product_id) VALUES
  ('5a1f3c9e8b7d4e2f00000901', 'Clinical Skills', 1, '5a1f3c9e8b7d4e2f6a0b1c2d');
INSERT INTO qaCollectionTaxonomy (_id, collection_id, taxonomy_id) VALUES
  ('5a1f3c9e8b7d4e2f00009100', '5a1f3c9e8b7d4e2f00000201', '5a1f3c9e8b7d4e2f00000901'),
  ('5a1f3c9e8b7d4e2f00009101', '5a1f3c9e8b7d4e2f00000202', '5a1f3c9e8b7d4e2f00000901'),
  ('5a1f3c9e8b7d4e2f00009102', '5a1f3c9e8b7d4e2f00000203', '5a1f3c9e8b7d4e2f00000901');
INSERT INTO qaTaxonomyTopic (_id, taxonomy_id, parent_id, name, childIDs, position, questionCount, examPercentage) VALUES
  ('5a1f3c9e8b7d4e2f00000a01', '5a1f3c9e8b7d4e2f00000901', NULL, 'Diagnosis and Imaging', NULL, 1, 0, '40'),
  ('5a1f3c9e8b7d4e2f00000a02', '5a1f3c9e8b7d4e2f00000901', '5a1f3c9e8b7d4e2f00000a01', 'Optic Disc and Angle Evaluation', NULL, 1, 0, NULL),
  ('5a1f3c9e8b7d4e2f00000a03', '5a1f3c9e8b7d4e2f00000901', '5a1f3c9e8b7d4e2f00000a01', 'Retinal Imaging', NULL, 2, 0, NULL),
  ('5a1f3c9e8b7d4e2f00000a04', '5a1f3c9e8b7d4e2f00000901', NULL, 'Treatment', NULL, 2, 0, '40'),
  ('5a1f3c9e8b7d4e2f00000a05', '5a1f3c9e8b7d4e2f00000901', '5a1f3c9e8b7d4e2f00000a04', 'Medical Therapy', NULL, 1, 0, NULL),
  ('5a1f3c9e8b7d4e2f00000a06', '5a1f3c9e8b7d4e2f00000901', '5a1f3c9e8b7d4e2f00000a04', 'Surgical Decision-Making', NULL, 2, 0, NULL),
  ('5a1f3c9e8b7d4e2f00000a07', '5a1f3c9e8b7d4e2f00000901', NULL, 'Landmark Clinical Trials', NULL, 3, 0, '20');
INSERT INTO qaTaxonomyTopicQuestion (_id, topic_id, question_id) VALUES
  ('5a1f3c9e8b7d4e2f0000a100', '5a1f3c9e8b7d4e2f00000a07', '5a1f3c9e8b7d4e2f00000401'),
  ('5a1f3c9e8b7d4e2f0000a101', '5a1f3c9e8b7d4e2f00000a02', '5a1f3c9e8b7d4e2f00000401'),
  ('5a1f3c9e8b7d4e2f0000a102', '5a1f3c9e8b7d4e2f00000a02', '5a1f3c9e8b7d4e2f00000402'),
  ('5a1f3c9e8b7d4e2f0000a103', '5a1f3c9e8b7d4e2f00000a02', '5a1f3c9e8b7d4e2f00000403'),
  ('5a1f3c9e8b7d4e2f0000a104', '5a1f3c9e8b7d4e2f00000a05', '5a1f3c9e8b7d4e2f00000404'),
  ('5a1f3c9e8b7d4e2f0000a105', '5a1f3c9e8b7d4e2f00000a05', '5a1f3c9e8b7d4e2f00000405'),
  ('5a1f3c9e8b7d4e2f0000a106', '5a1f3c9e8b7d4e2f00000a07', '5a1f3c9e8b7d4e2f00000405'),
  ('5a1f3c9e8b7d4e2f0000a107', '5a1f3c9e8b7d4e2f00000a05', '5a1f3c9e8b7d4e2f00000406'),
  ('5a1f3c9e8b7d4e2f0000a108', '5a1f3c9e8b7d4e2f00000a07', '5a1f3c9e8b7d4e2f00000406'),
  ('5a1f3c9e8b7d4e2f0000a109', '5a1f3c9e8b7d4e2f00000a03', '5a1f3c9e8b7d4e2f00000407'),
  ('5a1f3c9e8b7d4e2f0000a10a', '5a1f3c9e8b7d4e2f00000a06', '5a1f3c9e8b7d4e2f00000408'),
  ('5a1f3c9e8b7d4e2f0000a10b', '5a1f3c9e8b7d4e2f00000a05', '5a1f3c9e8b7d4e2f00000409'),
  ('5a1f3c9e8b7d4e2f0000a10c', '5a1f3c9e8b7d4e2f00000a07', '5a1f3c9e8b7d4e2f00000409'),
  ('5a1f3c9e8b7d4e2f0000a10d', '5a1f3c9e8b7d4e2f00000a02', '5a1f3c9e8b7d4e2f0000040a'),
  ('5a1f3c9e8b7d4e2f0000a10e', '5a1f3c9e8b7d4e2f00000a05', '5a1f3c9e8b7d4e2f0000040b'),
  ('5a1f3c9e8b7d4e2f0000a10f', '5a1f3c9e8b7d4e2f00000a07', '5a1f3c9e8b7d4e2f0000040b');
-- A topic's childIDs lists its children; questionCount counts the distinct questions of the topic
-- and of its children (the question list reads it as the topic's total).
UPDATE qaTaxonomyTopic SET childIDs = (SELECT group_concat(c._id, ',') FROM qaTaxonomyTopic c WHERE c.parent_id = qaTaxonomyTopic._id);
UPDATE qaTaxonomyTopic SET questionCount = (SELECT COUNT(DISTINCT tq.question_id) FROM qaTaxonomyTopicQuestion tq
  WHERE tq.topic_id = qaTaxonomyTopic._id OR tq.topic_id IN (SELECT c._id FROM qaTaxonomyTopic c WHERE c.parent_id = qaTaxonomyTopic._id));
INSERT INTO qaKeyword (_id, productID, name) VALUES
  ('5a1f3c9e8b7d4e2f00000b01', '5a1f3c9e8b7d4e2f6a0b1c2d', 'Intraocular pressure'),
  ('5a1f3c9e8b7d4e2f00000b02', '5a1f3c9e8b7d4e2f6a0b1c2d', 'Gonioscopy'),
  ('5a1f3c9e8b7d4e2f00000b03', '5a1f3c9e8b7d4e2f6a0b1c2d', 'Optic nerve'),
  ('5a1f3c9e8b7d4e2f00000b04', '5a1f3c9e8b7d4e2f6a0b1c2d', 'Visual field'),
  ('5a1f3c9e8b7d4e2f00000b05', '5a1f3c9e8b7d4e2f6a0b1c2d', 'Age-related macular degeneration'),
  ('5a1f3c9e8b7d4e2f00000b06', '5a1f3c9e8b7d4e2f6a0b1c2d', 'Anti-VEGF'),
  ('5a1f3c9e8b7d4e2f00000b07', '5a1f3c9e8b7d4e2f6a0b1c2d', 'Fluorescein angiography'),
  ('5a1f3c9e8b7d4e2f00000b08', '5a1f3c9e8b7d4e2f6a0b1c2d', 'Retinal detachment'),
  ('5a1f3c9e8b7d4e2f00000b09', '5a1f3c9e8b7d4e2f6a0b1c2d', 'Clinical trials');
INSERT INTO qaQuestionKeyword (_id, questionID, keywordID) VALUES
  ('5a1f3c9e8b7d4e2f0000b100', '5a1f3c9e8b7d4e2f00000401', '5a1f3c9e8b7d4e2f00000b01'),
  ('5a1f3c9e8b7d4e2f0000b101', '5a1f3c9e8b7d4e2f00000401', '5a1f3c9e8b7d4e2f00000b09'),
  ('5a1f3c9e8b7d4e2f0000b102', '5a1f3c9e8b7d4e2f00000402', '5a1f3c9e8b7d4e2f00000b02'),
  ('5a1f3c9e8b7d4e2f0000b103', '5a1f3c9e8b7d4e2f00000403', '5a1f3c9e8b7d4e2f00000b03'),
  ('5a1f3c9e8b7d4e2f0000b104', '5a1f3c9e8b7d4e2f00000403', '5a1f3c9e8b7d4e2f00000b04'),
  ('5a1f3c9e8b7d4e2f0000b105', '5a1f3c9e8b7d4e2f00000404', '5a1f3c9e8b7d4e2f00000b01'),
  ('5a1f3c9e8b7d4e2f0000b106', '5a1f3c9e8b7d4e2f00000405', '5a1f3c9e8b7d4e2f00000b05'),
  ('5a1f3c9e8b7d4e2f0000b107', '5a1f3c9e8b7d4e2f00000405', '5a1f3c9e8b7d4e2f00000b09'),
  ('5a1f3c9e8b7d4e2f0000b108', '5a1f3c9e8b7d4e2f00000406', '5a1f3c9e8b7d4e2f00000b06'),
  ('5a1f3c9e8b7d4e2f0000b109', '5a1f3c9e8b7d4e2f00000406', '5a1f3c9e8b7d4e2f00000b09'),
  ('5a1f3c9e8b7d4e2f0000b10a', '5a1f3c9e8b7d4e2f00000407', '5a1f3c9e8b7d4e2f00000b07'),
  ('5a1f3c9e8b7d4e2f0000b10b', '5a1f3c9e8b7d4e2f00000408', '5a1f3c9e8b7d4e2f00000b08'),
  ('5a1f3c9e8b7d4e2f0000b10c', '5a1f3c9e8b7d4e2f00000409', '5a1f3c9e8b7d4e2f00000b03'),
  ('5a1f3c9e8b7d4e2f0000b10d', '5a1f3c9e8b7d4e2f00000409', '5a1f3c9e8b7d4e2f00000b09'),
  ('5a1f3c9e8b7d4e2f0000b10e', '5a1f3c9e8b7d4e2f0000040a', '5a1f3c9e8b7d4e2f00000b03'),
  ('5a1f3c9e8b7d4e2f0000b10f', '5a1f3c9e8b7d4e2f0000040b', '5a1f3c9e8b7d4e2f00000b04'),
  ('5a1f3c9e8b7d4e2f0000b110', '5a1f3c9e8b7d4e2f0000040b', '5a1f3c9e8b7d4e2f00000b09');

-- ===== Search index and sync bookkeeping.
INSERT INTO qaQuestion_fts SELECT _id, questionBody, title FROM qaQuestion;
-- Content as shipped is current up to 1705276800000000000; a sync asks the server only for newer documents.
INSERT INTO collections (_id, updatedAt) VALUES
  ('globalStyle', 1705276800000000000),
  ('screen', 1705276800000000000),
  ('dataSet', 1705276800000000000),
  ('screenWidget', 1705276800000000000),
  ('appAsset', 1705276800000000000),
  ('customPage', 1705276800000000000),
  ('customTemplate', 1705276800000000000),
  ('variable', 1705276800000000000),
  ('mailTemplate', 1705276800000000000),
  ('qaAnswerVariant', 1705276800000000000),
  ('qaCollection', 1705276800000000000),
  ('qaCollectionTaxonomy', 1705276800000000000),
  ('qaExam', 1705276800000000000),
  ('qaExamQuestion', 1705276800000000000),
  ('qaMedia', 1705276800000000000),
  ('qaPackage', 1705276800000000000),
  ('qaPackageExam', 1705276800000000000),
  ('qaPackageSet', 1705276800000000000),
  ('qaProduct', 1705276800000000000),
  ('qaProductPage', 1705276800000000000),
  ('qaQuestion', 1705276800000000000),
  ('qaQuestionSet', 1705276800000000000),
  ('qaAnswerTally', 1705276800000000000),
  ('qaReference', 1705276800000000000),
  ('qaTaxonomy', 1705276800000000000),
  ('qaTaxonomyTopic', 1705276800000000000),
  ('qaTaxonomyTopicQuestion', 1705276800000000000),
  ('qaKeyword', 1705276800000000000),
  ('qaQuestionKeyword', 1705276800000000000),
  ('qaCollectionPage', 1705276800000000000);
COMMIT;

-- Question bank: which product each taxonomy topic belongs to, read by the topic search
-- (TaxonomySearchProvider joins qaTaxonomyTopicProduct on topicID/productID).
CREATE TABLE IF NOT EXISTS qaTaxonomyTopicProduct (topicID text, productID text, _id TEXT PRIMARY KEY);
INSERT INTO qaTaxonomyTopicProduct (_id, topicID, productID) VALUES
  ('5a1f3c9e8b7d4e2f0000a201', '5a1f3c9e8b7d4e2f00000a01', '5a1f3c9e8b7d4e2f6a0b1c2d'),
  ('5a1f3c9e8b7d4e2f0000a202', '5a1f3c9e8b7d4e2f00000a02', '5a1f3c9e8b7d4e2f6a0b1c2d'),
  ('5a1f3c9e8b7d4e2f0000a203', '5a1f3c9e8b7d4e2f00000a03', '5a1f3c9e8b7d4e2f6a0b1c2d'),
  ('5a1f3c9e8b7d4e2f0000a204', '5a1f3c9e8b7d4e2f00000a04', '5a1f3c9e8b7d4e2f6a0b1c2d'),
  ('5a1f3c9e8b7d4e2f0000a205', '5a1f3c9e8b7d4e2f00000a05', '5a1f3c9e8b7d4e2f6a0b1c2d'),
  ('5a1f3c9e8b7d4e2f0000a206', '5a1f3c9e8b7d4e2f00000a06', '5a1f3c9e8b7d4e2f6a0b1c2d'),
  ('5a1f3c9e8b7d4e2f0000a207', '5a1f3c9e8b7d4e2f00000a07', '5a1f3c9e8b7d4e2f6a0b1c2d');

-- The native list screen (AMNativeListActivity, content model AMListScreen), reached from
-- the "What's in Resources" row at the foot of the Resources tab; it lists what the tab holds.
INSERT INTO screen (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00000e41', 'native-list', '{
  "name": "native-list",
  "type": "native-list",
  "content": [
    {
      "title": "What''s in Resources",
      "type": "native-list",
      "sections": [
        {"header": "Basic and Clinical Science Course", "headerHeight": 44},
        {"header": "Preferred Practice Patterns", "headerHeight": 44},
        {"header": "Audio lectures", "headerHeight": 44},
        {"header": "EyeWiki", "headerHeight": 44}
      ]
    }
  ]
}', NULL, NULL);
INSERT INTO dataSet (_id, shortName, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001041', 'resources_index', '{
  "items": [
    [
      {
        "_id": "5a1f3c9e8b7d4e2f00000f51",
        "title": "What''s in Resources",
        "color": "#00395a",
        "screen": "native-list?title=What%27s%20in%20Resources"
      }
    ]
  ]
}', NULL, NULL);
INSERT INTO screenWidget (_id, screen_id, contentIndex, position, object, appVersion, platform) VALUES
  ('5a1f3c9e8b7d4e2f00001241', '563d461d4bad302d530103d8', 2, 5, '{
  "className": "AMMosaicCell",
  "type": "feed-section",
  "sectionStyle": "AMMosaicCell",
  "itemStyle": "AMMosaicCell",
  "isHidden": false,
  "isHiddenTemporarily": false,
  "keepVisibleIfEmpty": false,
  "analytics": {
    "title": "Index",
    "scope": "resources",
    "parameters": {}
  },
  "title": "Index",
  "dataSet": "resources_index"
}', NULL, NULL);

-- Credits claimed outside the form: Neuro-Ophthalmology (free of product codes) on its custom
-- page, Retina and Vitreous at a claim URL.
UPDATE qaCollection SET cmeCredits = 1, claimProcess = 'custom-page', claimPageID = '5a1f3c9e8b7d4e2f00000c06',
  minimumPercentageCorrect = 50, minimumQuestionsAttempted = 1 WHERE _id = '5a1f3c9e8b7d4e2f00000203';
UPDATE qaCollection SET claimProcess = 'url', claimURL = 'https://www.aao.org/cme-central' WHERE _id = '5a1f3c9e8b7d4e2f00000202';
