-- Stand-in for the group tracker app's server (see README, "Stand-ins").
-- The app's client (ChartDataLoader) talks to a database server: this PostgreSQL database keeps
-- the registrations, groups, members, invites, group links, places, goto rows, tasks and task
-- events, the story event log, messages, positions and sensor scans, and its functions
-- (02-functions.sql) do the server's work with the result codes the client expects.
-- Loaded by load.sh; every statement can run again on a loaded database.

CREATE TABLE IF NOT EXISTS registrations (
    reg_id      bigserial PRIMARY KEY,
    device_key  text NOT NULL UNIQUE,
    device_name text,
    pin         text,
    options     bigint NOT NULL DEFAULT 0,
    created_ms  bigint NOT NULL
);

CREATE TABLE IF NOT EXISTS groups (
    group_id      bigserial PRIMARY KEY,
    group_key     bigint NOT NULL UNIQUE,
    group_name    text,
    owner_reg_id  bigint REFERENCES registrations,
    colour_tag    text,
    home_place_id bigint,
    updated_ms    bigint NOT NULL
);

-- A member without reg_id and full_sensor_id is an invite that nobody has taken yet.
CREATE TABLE IF NOT EXISTS members (
    member_id      bigserial PRIMARY KEY,
    group_id       bigint NOT NULL REFERENCES groups,
    reg_id         bigint REFERENCES registrations,
    label          text,
    full_sensor_id text,
    device_type    bigint NOT NULL DEFAULT 0,
    role_flags     bigint NOT NULL DEFAULT 0,
    privacy_flags  bigint NOT NULL DEFAULT 0,
    heartbeat_ms   bigint,
    latitude       double precision,
    longitude      double precision,
    location_ms    bigint,
    sensor_json    text,
    sensor_ms      bigint,
    joined_ms      bigint,
    updated_ms     bigint NOT NULL,
    UNIQUE (group_id, reg_id)
);
-- The contact details of a member entry (contacts, patients and web entries have no reg_id).
ALTER TABLE members ADD COLUMN IF NOT EXISTS phone text, ADD COLUMN IF NOT EXISTS email text,
    ADD COLUMN IF NOT EXISTS web text, ADD COLUMN IF NOT EXISTS patient_id text;
-- A device that joined with an invite code is a pending member until it accepts the membership.
ALTER TABLE members ADD COLUMN IF NOT EXISTS accepted boolean NOT NULL DEFAULT true;

-- Six-digit invite codes; each is taken once.
CREATE TABLE IF NOT EXISTS invites (
    code        bigint PRIMARY KEY,
    group_id    bigint NOT NULL REFERENCES groups,
    member_id   bigint REFERENCES members,
    expires_ms  bigint NOT NULL,
    used_ms     bigint,
    used_by     bigint REFERENCES registrations
);

-- A row without subscriber_group_id is a group's subscription key; one with it is a subscription.
CREATE TABLE IF NOT EXISTS links (
    link_id             bigserial PRIMARY KEY,
    group_id            bigint NOT NULL REFERENCES groups,
    subscriber_group_id bigint REFERENCES groups,
    link_key            bigint,
    expires_ms          bigint,
    author_reg_id       bigint REFERENCES registrations,
    updated_ms          bigint NOT NULL
);
CREATE UNIQUE INDEX IF NOT EXISTS links_key ON links (link_key) WHERE subscriber_group_id IS NULL;
CREATE UNIQUE INDEX IF NOT EXISTS links_subscription ON links (group_id, subscriber_group_id);

CREATE TABLE IF NOT EXISTS places (
    place_id      bigserial PRIMARY KEY,
    group_id      bigint NOT NULL REFERENCES groups,
    label         text,
    address       text,
    latitude      double precision,
    longitude     double precision,
    icon_name     text,
    disabled      boolean NOT NULL DEFAULT false,
    contact_name  text,
    contact_phone text,
    updated_ms    bigint NOT NULL
);

-- One goto (journey) row per group.
CREATE TABLE IF NOT EXISTS goto_places (
    group_id    bigint PRIMARY KEY REFERENCES groups,
    goto_type   bigint,
    goto_text   text,
    free_text   text,
    eta_ms      bigint,
    details     text,
    saved_by    bigint REFERENCES registrations,
    updated_ms  bigint NOT NULL
);

-- Tasks (requests) keep the client's row as data; the columns beside it are what the server reads.
CREATE TABLE IF NOT EXISTS tasks (
    task_id     bigserial PRIMARY KEY,
    group_id    bigint NOT NULL REFERENCES groups,
    task_name   text,
    task_preset bigint,
    next_ms     bigint,
    data        jsonb NOT NULL DEFAULT '{}',
    updated_ms  bigint NOT NULL
);

-- One member's action on a task; data is the client's row.
CREATE TABLE IF NOT EXISTS task_events (
    task_event_id bigserial PRIMARY KEY,
    group_id      bigint NOT NULL REFERENCES groups,
    task_id       bigint NOT NULL REFERENCES tasks,
    member_id     bigint NOT NULL REFERENCES members,
    scheduled_ms  bigint NOT NULL DEFAULT 0,
    data          jsonb NOT NULL DEFAULT '{}',
    created_ms    bigint NOT NULL,
    updated_ms    bigint NOT NULL,
    UNIQUE (task_id, member_id, scheduled_ms)
);

-- The group's story: one row per event, ids rising (MaxEventLogID).
CREATE TABLE IF NOT EXISTS event_log (
    event_id         bigserial PRIMARY KEY,
    group_id         bigint NOT NULL REFERENCES groups,
    event_type       bigint NOT NULL,
    member_id        bigint REFERENCES members,
    object_member_id bigint REFERENCES members,
    place_id         bigint,
    task_id          bigint,
    message_id       bigint,
    event_text       text,
    event_ms         bigint NOT NULL
);

CREATE TABLE IF NOT EXISTS messages (
    message_id     bigserial PRIMARY KEY,
    group_id       bigint NOT NULL REFERENCES groups,
    from_member_id bigint REFERENCES members,
    to_member_id   bigint REFERENCES members,
    kind           text,
    message_text   text,
    json_data      text,
    photo          text,
    paint          text,
    reply_to_id    bigint,
    created_ms     bigint NOT NULL
);

CREATE TABLE IF NOT EXISTS positions (
    reg_id    bigint NOT NULL REFERENCES registrations,
    time_ms   bigint NOT NULL,
    latitude  double precision,
    longitude double precision,
    PRIMARY KEY (reg_id, time_ms)
);
-- How far off a position may be (m), as the device's location service told it.
ALTER TABLE positions ADD COLUMN IF NOT EXISTS accuracy double precision;

CREATE TABLE IF NOT EXISTS sensor_scans (
    scan_id           bigserial PRIMARY KEY,
    full_sensor_id    text NOT NULL,
    scan_ms           bigint NOT NULL,
    scan_tmm_id       bigint,
    json_data         text NOT NULL,
    loc_time_ms       bigint,
    location_provider bigint,
    latitude          double precision,
    longitude         double precision,
    accuracy          double precision,
    altitude          double precision,
    bearing           double precision,
    speed             double precision,
    received_ms       bigint NOT NULL
);
CREATE INDEX IF NOT EXISTS sensor_scans_sensor ON sensor_scans (full_sensor_id, scan_ms);

DO $$ BEGIN
    CREATE TYPE tmm_result AS (code int, message text, count int, new_id bigint, result_key text);
EXCEPTION WHEN duplicate_object THEN NULL;
END $$;

-- The group's paid period and its credit: expires_ms is when the paid period ends (none: unpaid),
-- credit the tokens bought for it and not yet spent, and the options it is paid for.
ALTER TABLE groups ADD COLUMN IF NOT EXISTS expires_ms bigint, ADD COLUMN IF NOT EXISTS credit bigint NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS update_mins int NOT NULL DEFAULT 15, ADD COLUMN IF NOT EXISTS max_members int NOT NULL DEFAULT 5,
    ADD COLUMN IF NOT EXISTS max_places int NOT NULL DEFAULT 5, ADD COLUMN IF NOT EXISTS option1 int NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS option2 int NOT NULL DEFAULT 0, ADD COLUMN IF NOT EXISTS option3 int NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS daily_tokens int NOT NULL DEFAULT 0;
-- The group's thumbnail icon (the group editor's pick).
ALTER TABLE groups ADD COLUMN IF NOT EXISTS icon text;
-- A member's thumbnail icon (the member editor's pick).
ALTER TABLE members ADD COLUMN IF NOT EXISTS icon text;

-- What a day of a group costs in tokens (one row): a basic charge, per 5 members, per 5 places,
-- per 5 member-places and per extra option; and how many tokens a pound buys.
CREATE TABLE IF NOT EXISTS tariff (
    id                int PRIMARY KEY CHECK (id = 1),
    basic_tokens      int NOT NULL,
    member_cost       int NOT NULL,
    place_cost        int NOT NULL,
    member_place_cost int NOT NULL,
    option1_cost      int NOT NULL,
    option2_cost      int NOT NULL,
    option3_cost      int NOT NULL,
    tokens_per_gbp    int NOT NULL
);
INSERT INTO tariff VALUES (1, 10, 2, 1, 0, 5, 5, 5, 100) ON CONFLICT DO NOTHING;

-- The in-app products on sale (serverConfig.skuList), each the tokens of credit it buys.
CREATE TABLE IF NOT EXISTS products (
    sku    text PRIMARY KEY,
    tokens int NOT NULL,
    rank   int NOT NULL
);
INSERT INTO products VALUES ('group_credit_500', 500, 1), ('group_credit_2000', 2000, 2),
    ('group_credit_5000', 5000, 3) ON CONFLICT DO NOTHING;

-- Each purchase the app reported, credited to a group once (by its purchase token); kept when
-- the group is deleted, so a token is never credited twice.
CREATE TABLE IF NOT EXISTS purchases (
    purchase_token text PRIMARY KEY,
    order_id       text,
    sku            text NOT NULL REFERENCES products,
    group_id       bigint NOT NULL,
    reg_id         bigint NOT NULL REFERENCES registrations,
    tokens         int NOT NULL,
    created_ms     bigint NOT NULL
);

-- A member's status emoji ("my status", EmojiName on the device) and when it was set.
ALTER TABLE members ADD COLUMN IF NOT EXISTS emoji text, ADD COLUMN IF NOT EXISTS emoji_ms bigint;
-- An event the server raised as an alert (IsAlert on the device): the alerts button goes to it.
ALTER TABLE event_log ADD COLUMN IF NOT EXISTS is_alert boolean NOT NULL DEFAULT false;
