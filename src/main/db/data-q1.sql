-- Helper q1: the native list screen (AMNativeListActivity, content model AMListScreen), reached from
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
