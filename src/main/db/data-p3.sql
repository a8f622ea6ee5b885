-- Question bank (helper p3): which product each taxonomy topic belongs to, read by the topic search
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
