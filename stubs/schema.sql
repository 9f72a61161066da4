-- Stand-in for the maker's asset database, which no registry serves: the plainest schema that the
-- data layer in stubs/ reads. Date windows are inclusive; a null bound leaves that side open.

CREATE TABLE asset (
    symbol    VARCHAR(64) PRIMARY KEY,          -- the primary symbol
    is_cash   BOOLEAN NOT NULL DEFAULT FALSE,
    live_from DATE,
    live_to   DATE
);

CREATE TABLE attribute (
    name VARCHAR(64) PRIMARY KEY,               -- e.g. market.Ticker, market.Currency
    tag  VARCHAR(32)                            -- ASSET_IDENTIFIER for the identifiers, else null
);

CREATE TABLE attribute_value (
    asset_symbol   VARCHAR(64) NOT NULL REFERENCES asset (symbol),
    attribute_name VARCHAR(64) NOT NULL REFERENCES attribute (name),
    value          VARCHAR(255),
    valid_from     DATE,
    valid_to       DATE
);

CREATE TABLE currency (
    id VARCHAR(8) PRIMARY KEY
);
