-- The tests' rows, on top of stubs/schema.sql. Most tests ask for 2009-06-01.
INSERT INTO asset (symbol, is_cash, live_from, live_to) VALUES
    ('CSH_USD__', TRUE, '2000-01-01', NULL),
    ('US_IBM', FALSE, '1990-01-01', NULL),
    ('US_BRKB', FALSE, NULL, NULL),
    ('US_DAYA', FALSE, NULL, NULL),
    ('US_DAYB', FALSE, NULL, NULL),
    ('US_DEAD', FALSE, NULL, '2009-05-15'),
    ('US_GONE', FALSE, NULL, '2009-05-31'),
    ('US_NEW', FALSE, NULL, NULL),
    ('US_TWIN1', FALSE, NULL, NULL),
    ('US_TWIN2', FALSE, NULL, NULL),
    ('dup', FALSE, NULL, NULL),
    ('DUP', FALSE, NULL, NULL);
INSERT INTO attribute (name, tag) VALUES
    ('market.Ticker', 'ASSET_IDENTIFIER'), ('market.CUSIP', 'ASSET_IDENTIFIER'), ('market.SEDOL', 'ASSET_IDENTIFIER'),
    ('market.Currency', NULL), ('market.Country', NULL);
INSERT INTO attribute_value (asset_symbol, attribute_name, value, valid_from, valid_to) VALUES
    ('CSH_USD__', 'market.Currency', 'USD', NULL, NULL),
    ('US_IBM', 'market.Ticker', 'IBM', NULL, NULL),
    ('US_IBM', 'market.CUSIP', '459200101', NULL, NULL),
    ('US_IBM', 'market.SEDOL', '2005973', NULL, NULL),
    ('US_IBM', 'market.Currency', 'USD', NULL, NULL),
    ('US_IBM', 'market.Country', 'US', NULL, NULL),
    ('US_BRKB', 'market.Ticker', 'BRK.B', NULL, NULL),
    ('US_DAYA', 'market.Ticker', 'DAYX', NULL, '2009-05-31'),
    ('US_DAYB', 'market.Ticker', 'DAYX', '2009-06-02', NULL),
    ('US_DEAD', 'market.Ticker', 'DEAD', NULL, NULL),
    ('US_GONE', 'market.Ticker', 'GONE', NULL, '2009-05-31'),
    ('US_NEW', 'market.Ticker', 'OLDT', NULL, '2009-12-31'),
    ('US_NEW', 'market.Ticker', 'NEWT', '2010-01-01', NULL),
    ('US_NEW', 'market.Currency', 'USD', NULL, NULL),
    ('US_TWIN1', 'market.Ticker', 'TWIN', '2010-01-01', NULL),
    ('US_TWIN2', 'market.Ticker', 'TWIN', '2010-01-01', NULL);
INSERT INTO currency (id) VALUES ('USD'), ('eur');
