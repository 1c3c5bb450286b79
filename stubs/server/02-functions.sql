-- Stand-in for the group tracker app's server: its procedures (see 01-tables.sql).
-- Every call the client makes takes the caller's registration id and device key first. Save-type
-- calls answer one tmm_result row: code (> 0 done, <= 0 refused; -1 invalid registration,
-- -2 registration not found, other codes per call), message, count (rows written), new_id and
-- result_key. Times are milliseconds of the server's clock.

CREATE OR REPLACE FUNCTION tmm_now_ms() RETURNS bigint LANGUAGE sql VOLATILE AS
$$ SELECT (extract(epoch FROM clock_timestamp()) * 1000)::bigint $$;

CREATE OR REPLACE FUNCTION tmm_answer(p_code int, p_message text, p_count int DEFAULT 0,
                                      p_new_id bigint DEFAULT NULL, p_key text DEFAULT NULL)
RETURNS tmm_result LANGUAGE sql IMMUTABLE AS
$$ SELECT ROW(p_code, p_message, p_count, p_new_id, p_key)::tmm_result $$;

-- 1 when the registration exists and the key is its own; -1 malformed or wrong key; -2 unknown.
CREATE OR REPLACE FUNCTION tmm_check_reg(p_reg bigint, p_key text) RETURNS int LANGUAGE plpgsql STABLE AS $$
DECLARE k text;
BEGIN
    IF p_reg IS NULL OR p_reg <= 0 OR p_key IS NULL OR p_key = '' THEN RETURN -1; END IF;
    SELECT device_key INTO k FROM registrations WHERE reg_id = p_reg;
    IF NOT FOUND THEN RETURN -2; END IF;
    IF k <> p_key THEN RETURN -1; END IF;
    RETURN 1;
END $$;

CREATE OR REPLACE FUNCTION tmm_refusal(p_code int) RETURNS tmm_result LANGUAGE sql IMMUTABLE AS
$$ SELECT tmm_answer(p_code, CASE p_code WHEN -2 THEN 'Registration not found'
                                         WHEN -3 THEN 'Not a member of this group' ELSE 'Invalid registration' END) $$;

-- The caller's member row in a group, or null.
CREATE OR REPLACE FUNCTION tmm_member_id(p_reg bigint, p_group bigint) RETURNS bigint LANGUAGE sql STABLE AS
$$ SELECT member_id FROM members WHERE reg_id = p_reg AND group_id = p_group $$;

-- tmm_check_reg, then -3 when the caller is not a member of the group.
CREATE OR REPLACE FUNCTION tmm_check_member(p_reg bigint, p_key text, p_group bigint) RETURNS int LANGUAGE plpgsql STABLE AS $$
DECLARE r int := tmm_check_reg(p_reg, p_key);
BEGIN
    IF r = 1 AND tmm_member_id(p_reg, p_group) IS NULL THEN RETURN -3; END IF;
    RETURN r;
END $$;

CREATE OR REPLACE FUNCTION tmm_to_bigint(p_text text) RETURNS bigint LANGUAGE sql IMMUTABLE AS
$$ SELECT CASE WHEN p_text ~ '^-?[0-9]{1,18}$' THEN p_text::bigint END $$;

-- Registers the device key (again): new_id is the registration id. p_reg is not read.
CREATE OR REPLACE FUNCTION tmm_register(p_reg bigint, p_key text, p_device_name text, p_pin text, p_options bigint)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE id bigint;
BEGIN
    IF p_key IS NULL OR p_key = '' THEN RETURN tmm_refusal(-1); END IF;
    INSERT INTO registrations AS r (device_key, device_name, pin, options, created_ms)
    VALUES (p_key, p_device_name, p_pin, coalesce(p_options, 0), tmm_now_ms())
    ON CONFLICT (device_key) DO UPDATE
        SET device_name = EXCLUDED.device_name, pin = EXCLUDED.pin, options = EXCLUDED.options
    RETURNING r.reg_id INTO id;
    RETURN tmm_answer(1, 'Registered', 1, id);
END $$;

-- A new group with the caller as its owner (role flag 1): new_id is the group, result_key its key.
CREATE OR REPLACE FUNCTION tmm_group_create(p_reg bigint, p_key text, p_name text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; g bigint; k bigint := 1 + floor(random() * 9e15)::bigint; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    INSERT INTO groups (group_key, group_name, owner_reg_id, updated_ms) VALUES (k, p_name, p_reg, now_ms)
    RETURNING group_id INTO g;
    INSERT INTO members (group_id, reg_id, label, role_flags, joined_ms, updated_ms)
    SELECT g, p_reg, device_name, 1, now_ms, now_ms FROM registrations WHERE reg_id = p_reg;
    RETURN tmm_answer(1, 'Created', 1, g, k::text);
END $$;

-- The owner renames the group and gives it its icon (null keeps the icon). -3 the caller does not own it.
DROP FUNCTION IF EXISTS tmm_group_rename(bigint, text, bigint, text);
CREATE OR REPLACE FUNCTION tmm_group_rename(p_reg bigint, p_key text, p_group bigint, p_name text, p_icon text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int;
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    UPDATE groups SET group_name = p_name, icon = coalesce(p_icon, icon), updated_ms = tmm_now_ms()
    WHERE group_id = p_group AND owner_reg_id = p_reg;
    IF NOT FOUND THEN RETURN tmm_answer(-3, 'Only the group owner can edit the group'); END IF;
    RETURN tmm_answer(1, 'Saved', 1, p_group);
END $$;

-- An invite code for a group, valid for p_valid_ms; with a label it stands for a member row that
-- the joiner takes. result_key is the code as six digits, new_id the member row (or null).
CREATE OR REPLACE FUNCTION tmm_invite_create(p_reg bigint, p_key text, p_group bigint, p_label text, p_valid_ms bigint)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; m bigint; c bigint; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_member(p_reg, p_key, p_group);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    IF p_label IS NOT NULL THEN
        INSERT INTO members (group_id, label, updated_ms) VALUES (p_group, p_label, now_ms) RETURNING member_id INTO m;
    END IF;
    LOOP
        c := 1 + floor(random() * 999999)::bigint;
        EXIT WHEN NOT EXISTS (SELECT 1 FROM invites WHERE code = c);
    END LOOP;
    INSERT INTO invites (code, group_id, member_id, expires_ms) VALUES (c, p_group, m, now_ms + p_valid_ms);
    RETURN tmm_answer(1, 'OK', 1, m, lpad(c::text, 6, '0'));
END $$;

-- The group's subscription key (one per group, replaced on each call), valid for p_valid_ms.
CREATE OR REPLACE FUNCTION tmm_link_key_create(p_reg bigint, p_key text, p_group bigint, p_valid_ms bigint)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; c bigint; id bigint; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_member(p_reg, p_key, p_group);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    LOOP
        c := 1 + floor(random() * 999999)::bigint;
        EXIT WHEN NOT EXISTS (SELECT 1 FROM links WHERE link_key = c AND subscriber_group_id IS NULL);
    END LOOP;
    UPDATE links SET link_key = c, expires_ms = now_ms + p_valid_ms, author_reg_id = p_reg, updated_ms = now_ms
    WHERE group_id = p_group AND subscriber_group_id IS NULL RETURNING link_id INTO id;
    IF id IS NULL THEN
        INSERT INTO links (group_id, link_key, expires_ms, author_reg_id, updated_ms)
        VALUES (p_group, c, now_ms + p_valid_ms, p_reg, now_ms) RETURNING link_id INTO id;
    END IF;
    RETURN tmm_answer(1, 'OK', 1, id, lpad(c::text, 6, '0'));
END $$;

-- DB_TMM_GroupInviteJoin: -3 unknown key, -6 expired key, -4 already a member of the key's group,
-- -5 the key was taken already (the update finds nothing to take), 1 joined: new_id is the member
-- row, result_key the group's key. A new member row takes the name the joiner gave this device
-- (p_label), or else the registration's. The membership is pending, with the key as its invite,
-- until the joiner accepts it (tmm_membership_answer).
DROP FUNCTION IF EXISTS tmm_group_invite_join(bigint, text, bigint);
CREATE OR REPLACE FUNCTION tmm_group_invite_join(p_reg bigint, p_key text, p_code bigint, p_label text DEFAULT NULL)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; inv invites%ROWTYPE; m bigint; k bigint; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    SELECT * INTO inv FROM invites WHERE code = p_code FOR UPDATE;
    IF NOT FOUND THEN RETURN tmm_answer(-3, 'Invalid key'); END IF;
    IF inv.expires_ms < now_ms THEN RETURN tmm_answer(-6, 'Expired key'); END IF;
    IF tmm_member_id(p_reg, inv.group_id) IS NOT NULL THEN RETURN tmm_answer(-4, 'Already a member'); END IF;
    IF inv.used_ms IS NOT NULL THEN RETURN tmm_answer(-5, 'Key already used'); END IF;
    IF inv.member_id IS NOT NULL THEN
        UPDATE members SET reg_id = p_reg, accepted = false, joined_ms = now_ms, updated_ms = now_ms
        WHERE member_id = inv.member_id AND reg_id IS NULL RETURNING member_id INTO m;
        IF m IS NULL THEN RETURN tmm_answer(-5, 'Update failed'); END IF;
    ELSE
        INSERT INTO members (group_id, reg_id, label, accepted, joined_ms, updated_ms)
        SELECT inv.group_id, p_reg, coalesce(nullif(trim(p_label), ''), device_name), false, now_ms, now_ms
        FROM registrations WHERE reg_id = p_reg RETURNING member_id INTO m;
    END IF;
    UPDATE invites SET used_ms = now_ms, used_by = p_reg, member_id = m WHERE code = p_code;
    SELECT group_key INTO k FROM groups WHERE group_id = inv.group_id;
    RETURN tmm_answer(1, 'Joined', 1, m, k::text);
END $$;

-- The caller answers its pending membership of p_group: accepted, it is a member; rejected, its
-- member row goes, and the rows naming it keep no reference. -4 the membership is not pending.
CREATE OR REPLACE FUNCTION tmm_membership_answer(p_reg bigint, p_key text, p_group bigint, p_accept boolean)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; m bigint := tmm_member_id(p_reg, p_group);
BEGIN
    r := tmm_check_member(p_reg, p_key, p_group);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    PERFORM 1 FROM members WHERE member_id = m AND NOT accepted FOR UPDATE;
    IF NOT FOUND THEN RETURN tmm_answer(-4, 'Not pending'); END IF;
    IF p_accept THEN
        UPDATE members SET accepted = true, updated_ms = tmm_now_ms() WHERE member_id = m;
        RETURN tmm_answer(1, 'Accepted', 1, m);
    END IF;
    UPDATE invites SET member_id = NULL WHERE member_id = m;
    UPDATE event_log SET member_id = NULLIF(member_id, m), object_member_id = NULLIF(object_member_id, m)
    WHERE m IN (member_id, object_member_id);
    UPDATE messages SET from_member_id = NULLIF(from_member_id, m), to_member_id = NULLIF(to_member_id, m)
    WHERE m IN (from_member_id, to_member_id);
    DELETE FROM task_events WHERE member_id = m;
    DELETE FROM members WHERE member_id = m;
    RETURN tmm_answer(1, 'Rejected', 1, m);
END $$;

-- DB_TMM_GroupLinkSubscribe: the caller's group p_group subscribes to the group whose key is
-- p_code. -2 caller not in p_group, -3 unknown key, -4 expired key, -5 own group's key,
-- -6 already subscribed, -7 the write failed, 1 done: count is how many groups p_group follows.
CREATE OR REPLACE FUNCTION tmm_group_link_subscribe(p_reg bigint, p_key text, p_group bigint, p_code bigint)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; lk links%ROWTYPE; id bigint; n int; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    IF tmm_member_id(p_reg, p_group) IS NULL THEN RETURN tmm_answer(-2, 'Registration not found in this group'); END IF;
    SELECT * INTO lk FROM links WHERE link_key = p_code AND subscriber_group_id IS NULL;
    IF NOT FOUND THEN RETURN tmm_answer(-3, 'Invalid key'); END IF;
    IF lk.expires_ms < now_ms THEN RETURN tmm_answer(-4, 'Expired key'); END IF;
    IF lk.group_id = p_group THEN RETURN tmm_answer(-5, 'Self subscription'); END IF;
    IF EXISTS (SELECT 1 FROM links WHERE group_id = lk.group_id AND subscriber_group_id = p_group) THEN
        RETURN tmm_answer(-6, 'Already subscribed');
    END IF;
    BEGIN
        INSERT INTO links (group_id, subscriber_group_id, author_reg_id, updated_ms)
        VALUES (lk.group_id, p_group, p_reg, now_ms) RETURNING link_id INTO id;
    EXCEPTION WHEN unique_violation OR foreign_key_violation THEN
        RETURN tmm_answer(-7, 'Update failed');
    END;
    SELECT count(*) INTO n FROM links WHERE subscriber_group_id = p_group;
    RETURN tmm_answer(1, 'Subscribed', n, id);
END $$;

-- Group colour. -3 caller not in the group.
CREATE OR REPLACE FUNCTION tmm_save_colour(p_reg bigint, p_key text, p_group bigint, p_colour text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; n int;
BEGIN
    r := tmm_check_member(p_reg, p_key, p_group);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    UPDATE groups SET colour_tag = p_colour, updated_ms = tmm_now_ms() WHERE group_id = p_group;
    GET DIAGNOSTICS n = ROW_COUNT;
    RETURN tmm_answer(1, 'Saved', n);
END $$;

-- The caller's privacy flags in one group, or in all its groups when p_group is null.
CREATE OR REPLACE FUNCTION tmm_save_privacy(p_reg bigint, p_key text, p_group bigint, p_flags bigint)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; n int;
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    UPDATE members SET privacy_flags = p_flags, updated_ms = tmm_now_ms()
    WHERE reg_id = p_reg AND (p_group IS NULL OR group_id = p_group);
    GET DIAGNOSTICS n = ROW_COUNT;
    IF n = 0 THEN RETURN tmm_answer(0, 'No group to update'); END IF;
    RETURN tmm_answer(1, 'Saved', n);
END $$;

-- DB_TMM_Update_PlaceSMS: the place's SMS contact (and label). 0 unknown place, -3 not in its group.
CREATE OR REPLACE FUNCTION tmm_update_place_sms(p_reg bigint, p_key text, p_place bigint, p_label text,
                                                p_contact_name text, p_contact_phone text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; g bigint;
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    SELECT group_id INTO g FROM places WHERE place_id = p_place;
    IF NOT FOUND THEN RETURN tmm_answer(0, 'Place not found'); END IF;
    IF tmm_member_id(p_reg, g) IS NULL THEN RETURN tmm_refusal(-3); END IF;
    UPDATE places SET label = coalesce(p_label, label), contact_name = p_contact_name,
                      contact_phone = p_contact_phone, updated_ms = tmm_now_ms()
    WHERE place_id = p_place;
    RETURN tmm_answer(1, 'Saved', 1, p_place);
END $$;

-- A place of the group as the place editor saves it: a null p_place adds one at the position
-- (new_id is the place), else the place's label, address, position, icon and contact change.
-- 0 unknown place, -3 caller not in the group, -4 the group has its paid number of places.
CREATE OR REPLACE FUNCTION tmm_save_place(p_reg bigint, p_key text, p_place bigint, p_group bigint, p_label text,
                                          p_address text, p_latitude float8, p_longitude float8, p_icon text,
                                          p_contact_name text, p_contact_phone text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; g bigint := p_group; id bigint := p_place;
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    IF id IS NOT NULL THEN
        SELECT group_id INTO g FROM places WHERE place_id = id;
        IF NOT FOUND THEN RETURN tmm_answer(0, 'Place not found'); END IF;
    END IF;
    IF tmm_member_id(p_reg, g) IS NULL THEN RETURN tmm_refusal(-3); END IF;
    IF id IS NULL THEN
        IF (SELECT count(*) FROM places WHERE group_id = g AND NOT disabled)
           >= (SELECT max_places FROM groups WHERE group_id = g) THEN
            RETURN tmm_answer(-4, 'The group has all the places it is paid for');
        END IF;
        INSERT INTO places (group_id, label, address, latitude, longitude, icon_name, contact_name, contact_phone,
                            updated_ms)
        VALUES (g, p_label, p_address, p_latitude, p_longitude, p_icon, p_contact_name, p_contact_phone, tmm_now_ms())
        RETURNING place_id INTO id;
    ELSE
        UPDATE places SET label = coalesce(p_label, label), address = coalesce(p_address, address),
                          latitude = coalesce(p_latitude, latitude), longitude = coalesce(p_longitude, longitude),
                          icon_name = coalesce(p_icon, icon_name), contact_name = p_contact_name,
                          contact_phone = p_contact_phone, updated_ms = tmm_now_ms()
        WHERE place_id = id;
    END IF;
    RETURN tmm_answer(1, 'Saved', 1, id);
END $$;

-- DB_TMM_Update_GotoPlace (and the journey): p_details is the client's lines: save time, goto
-- type, goto text, free text, ETA text, ETA ms ("null" for none). -3 caller not in the group.
CREATE OR REPLACE FUNCTION tmm_update_goto(p_reg bigint, p_key text, p_group bigint, p_details text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_member(p_reg, p_key, p_group);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    INSERT INTO goto_places (group_id, goto_type, goto_text, free_text, eta_ms, details, saved_by, updated_ms)
    VALUES (p_group, tmm_to_bigint(split_part(p_details, E'\n', 2)),
            nullif(split_part(p_details, E'\n', 3), 'null'), nullif(split_part(p_details, E'\n', 4), 'null'),
            tmm_to_bigint(split_part(p_details, E'\n', 6)), p_details, p_reg, now_ms)
    ON CONFLICT (group_id) DO UPDATE SET goto_type = EXCLUDED.goto_type, goto_text = EXCLUDED.goto_text,
        free_text = EXCLUDED.free_text, eta_ms = EXCLUDED.eta_ms, details = EXCLUDED.details,
        saved_by = EXCLUDED.saved_by, updated_ms = EXCLUDED.updated_ms;
    RETURN tmm_answer(1, 'Saved', 1, p_group);
END $$;

-- DB_TMM_Save: a task (request), p_data its row as the client keeps it (the client's own _id is
-- dropped). A null p_task makes a new one (and its story event); new_id is the task's id.
-- 0 unknown task, -3 caller not in the group.
CREATE OR REPLACE FUNCTION tmm_save_task(p_reg bigint, p_key text, p_task bigint, p_group bigint, p_name text,
                                         p_preset bigint, p_next_ms bigint, p_data text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; n int; id bigint; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_member(p_reg, p_key, p_group);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    IF p_task IS NULL THEN
        INSERT INTO tasks (group_id, task_name, task_preset, next_ms, data, updated_ms)
        VALUES (p_group, p_name, p_preset, p_next_ms, coalesce(p_data, '{}')::jsonb - '_id', now_ms) RETURNING task_id INTO id;
        -- A new task of a preset (201-298) is a story event of that type; an Alert task (221) is an alert.
        IF p_preset BETWEEN 201 AND 298 THEN
            INSERT INTO event_log (group_id, event_type, member_id, task_id, event_text, event_ms, is_alert)
            VALUES (p_group, p_preset, tmm_member_id(p_reg, p_group), id, p_name, now_ms, p_preset = 221);
        END IF;
        RETURN tmm_answer(1, 'Saved', 1, id);
    END IF;
    UPDATE tasks SET task_name = p_name, task_preset = p_preset, next_ms = p_next_ms,
                     data = coalesce(p_data, '{}')::jsonb - '_id', updated_ms = now_ms
    WHERE task_id = p_task AND group_id = p_group;
    GET DIAGNOSTICS n = ROW_COUNT;
    IF n = 0 THEN RETURN tmm_answer(0, 'Task not found', 0, p_task); END IF;
    RETURN tmm_answer(1, 'Saved', n, p_task);
END $$;

-- A member's action on a task (event type 231 ack ... 237 complete): keeps the caller's task
-- event row (one per task, member and schedule) and adds the story event. new_id is the task event.
CREATE OR REPLACE FUNCTION tmm_log_task_event(p_reg bigint, p_key text, p_group bigint, p_task bigint,
                                              p_type bigint, p_text text, p_data text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; m bigint; id bigint; d jsonb := coalesce(p_data, '{}')::jsonb - '_id'; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    m := tmm_member_id(p_reg, p_group);
    IF m IS NULL THEN RETURN tmm_refusal(-3); END IF;
    IF NOT EXISTS (SELECT 1 FROM tasks WHERE task_id = p_task AND group_id = p_group) THEN
        RETURN tmm_answer(0, 'Task not found');
    END IF;
    INSERT INTO task_events AS t (group_id, task_id, member_id, scheduled_ms, data, created_ms, updated_ms)
    VALUES (p_group, p_task, m, coalesce(tmm_to_bigint(d->>'Scheduled_ms'), 0), d, now_ms, now_ms)
    ON CONFLICT (task_id, member_id, scheduled_ms) DO UPDATE
        SET data = t.data || EXCLUDED.data, updated_ms = EXCLUDED.updated_ms
    RETURNING t.task_event_id INTO id;
    INSERT INTO event_log (group_id, event_type, member_id, task_id, event_text, event_ms)
    VALUES (p_group, p_type, m, p_task, p_text, now_ms);
    RETURN tmm_answer(1, 'Logged', 1, id);
END $$;

-- A message from the caller to its group (p_member: the member it is about or for, or null); it
-- reaches the others as a story event of type 200. A member of a linked group (either side of a
-- subscription) gets it in that group's story too. new_id is the message.
CREATE OR REPLACE FUNCTION tmm_post_message(p_reg bigint, p_key text, p_group bigint, p_member bigint, p_kind text,
                                            p_text text, p_json text, p_photo text, p_paint text, p_reply_to bigint)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; m bigint; g bigint; id bigint; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    m := tmm_member_id(p_reg, p_group);
    IF m IS NULL THEN RETURN tmm_refusal(-3); END IF;
    SELECT mb.group_id INTO g FROM members mb WHERE mb.member_id = p_member AND (mb.group_id = p_group
        OR EXISTS (SELECT 1 FROM links l WHERE l.subscriber_group_id IS NOT NULL
                   AND ((l.group_id = mb.group_id AND l.subscriber_group_id = p_group)
                     OR (l.group_id = p_group AND l.subscriber_group_id = mb.group_id))));
    IF p_member IS NOT NULL AND g IS NULL THEN
        RETURN tmm_answer(0, 'Member not found');
    END IF;
    INSERT INTO messages (group_id, from_member_id, to_member_id, kind, message_text, json_data, photo, paint, reply_to_id, created_ms)
    VALUES (p_group, m, p_member, p_kind, p_text, p_json, p_photo, p_paint, p_reply_to, now_ms) RETURNING message_id INTO id;
    INSERT INTO event_log (group_id, event_type, member_id, object_member_id, message_id, event_text, event_ms)
    VALUES (p_group, 200, m, p_member, id, p_text, now_ms);
    IF g <> p_group THEN
        INSERT INTO event_log (group_id, event_type, object_member_id, message_id, event_text, event_ms)
        VALUES (g, 200, p_member, id, p_text, now_ms);
    END IF;
    RETURN tmm_answer(1, 'Sent', 1, id);
END $$;

-- The device's heartbeat, with its last fix (and its accuracy in m) when it has one, on all its
-- member rows; the fix is kept among the device's positions (its route).
CREATE OR REPLACE FUNCTION tmm_report_position(p_reg bigint, p_key text, p_fix_ms bigint,
                                               p_latitude double precision, p_longitude double precision,
                                               p_accuracy double precision)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; n int; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    UPDATE members SET heartbeat_ms = now_ms, latitude = coalesce(p_latitude, latitude),
        longitude = coalesce(p_longitude, longitude), location_ms = coalesce(p_fix_ms, location_ms), updated_ms = now_ms
    WHERE reg_id = p_reg;
    GET DIAGNOSTICS n = ROW_COUNT;
    IF p_latitude IS NOT NULL AND p_fix_ms IS NOT NULL THEN
        INSERT INTO positions VALUES (p_reg, p_fix_ms, p_latitude, p_longitude, p_accuracy) ON CONFLICT DO NOTHING;
    END IF;
    RETURN tmm_answer(1, 'OK', n);
END $$;

-- The route of a member of one of the caller's groups, oldest first: the positions its device
-- (p_tmm, its registration) reported, or for a sensor member (p_sensor, its full sensor id) the
-- positions of its readings.
CREATE OR REPLACE FUNCTION tmm_route(p_reg bigint, p_key text, p_tmm bigint, p_sensor text)
RETURNS TABLE ("Time_ms" bigint, "Latitude" float8, "Longitude" float8, "Accuracy" float8)
LANGUAGE sql STABLE AS $$
    SELECT p.time_ms, p.latitude, p.longitude, p.accuracy FROM positions p
    WHERE p.reg_id = p_tmm AND EXISTS (SELECT 1 FROM members m
        WHERE m.reg_id = p_tmm AND tmm_check_member(p_reg, p_key, m.group_id) = 1)
    UNION ALL
    SELECT s.scan_ms, s.latitude, s.longitude, s.accuracy FROM sensor_scans s
    WHERE p_tmm IS NULL AND s.full_sensor_id = p_sensor AND s.latitude IS NOT NULL AND EXISTS (SELECT 1 FROM members m
        WHERE m.full_sensor_id = p_sensor AND tmm_check_member(p_reg, p_key, m.group_id) = 1)
    ORDER BY 1
$$;

-- Bluetooth_DB_Refresh: p_scans is a JSON array of the client's scan rows (columns
-- BMsensorFullSensorID, Scan_ms, Scan_TMM_ID, jsonData, LocTime_ms, IntLocationProvider, Latitude,
-- Longitude, Accuracy, Altitude, Bearing, Speed). The sensor members of the caller's groups take
-- the newest reading. count is the number of scans taken.
CREATE OR REPLACE FUNCTION tmm_sensor_upload(p_reg bigint, p_key text, p_scans text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; n int; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    WITH ins AS (
        INSERT INTO sensor_scans (full_sensor_id, scan_ms, scan_tmm_id, json_data, loc_time_ms, location_provider,
                                  latitude, longitude, accuracy, altitude, bearing, speed, received_ms)
        SELECT e->>'BMsensorFullSensorID', (e->>'Scan_ms')::bigint, coalesce((e->>'Scan_TMM_ID')::bigint, now_ms),
               coalesce(e->>'jsonData', '{}'), (e->>'LocTime_ms')::bigint, (e->>'IntLocationProvider')::bigint,
               (e->>'Latitude')::float8, (e->>'Longitude')::float8, (e->>'Accuracy')::float8,
               (e->>'Altitude')::float8, (e->>'Bearing')::float8, (e->>'Speed')::float8, now_ms
        FROM json_array_elements(p_scans::json) e
        WHERE e->>'BMsensorFullSensorID' IS NOT NULL AND e->>'Scan_ms' IS NOT NULL
        RETURNING *),
    newest AS (SELECT DISTINCT ON (full_sensor_id) * FROM ins ORDER BY full_sensor_id, scan_ms DESC),
    upd AS (
        UPDATE members m SET sensor_json = s.json_data, sensor_ms = s.scan_ms,
            latitude = coalesce(s.latitude, m.latitude), longitude = coalesce(s.longitude, m.longitude),
            location_ms = coalesce(s.loc_time_ms, m.location_ms), updated_ms = now_ms
        FROM newest s
        WHERE m.full_sensor_id = s.full_sensor_id AND (m.sensor_ms IS NULL OR m.sensor_ms < s.scan_ms)
          AND m.group_id IN (SELECT group_id FROM members WHERE reg_id = p_reg)
        RETURNING 1)
    SELECT count(*) INTO n FROM ins;
    RETURN tmm_answer(1, 'OK', n);
END $$;

-- A Blue Maestro sensor as a member of the caller's group (device type 1), with the reading (JSON and
-- time) and the place it was added at, when given; new_id is the member.
DROP FUNCTION IF EXISTS tmm_sensor_member_add(bigint, text, bigint, text, text);
CREATE OR REPLACE FUNCTION tmm_sensor_member_add(p_reg bigint, p_key text, p_group bigint, p_full_sensor_id text, p_label text,
                                                 p_json text DEFAULT NULL, p_sensor_ms bigint DEFAULT NULL,
                                                 p_latitude float8 DEFAULT NULL, p_longitude float8 DEFAULT NULL)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; m bigint; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_member(p_reg, p_key, p_group);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    IF EXISTS (SELECT 1 FROM members WHERE group_id = p_group AND full_sensor_id = p_full_sensor_id) THEN
        RETURN tmm_answer(-4, 'Already a member');
    END IF;
    INSERT INTO members (group_id, label, full_sensor_id, device_type, sensor_json, sensor_ms, latitude, longitude,
                         location_ms, updated_ms)
    VALUES (p_group, p_label, p_full_sensor_id, 1, p_json, p_sensor_ms, p_latitude, p_longitude,
            CASE WHEN p_latitude IS NOT NULL THEN now_ms END, now_ms) RETURNING member_id INTO m;
    RETURN tmm_answer(1, 'Added', 1, m);
END $$;

-- A member entry of the caller's group: a new one (p_member null: a contact, patient or web entry)
-- or a change of its name and contact details. -3 caller not in the group, -4 no such member,
-- -5 empty name; new_id is the member. A null icon keeps the member's icon.
DROP FUNCTION IF EXISTS tmm_member_save(bigint, text, bigint, bigint, text, text, text, text, text);
CREATE OR REPLACE FUNCTION tmm_member_save(p_reg bigint, p_key text, p_group bigint, p_member bigint, p_label text,
                                           p_phone text, p_email text, p_web text, p_patient text, p_icon text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; m bigint; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_member(p_reg, p_key, p_group);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    IF coalesce(trim(p_label), '') = '' THEN RETURN tmm_answer(-5, 'Empty name'); END IF;
    IF p_member IS NULL THEN
        INSERT INTO members (group_id, label, phone, email, web, patient_id, icon, updated_ms)
        VALUES (p_group, p_label, p_phone, p_email, p_web, p_patient, p_icon, now_ms) RETURNING member_id INTO m;
        RETURN tmm_answer(1, 'Added', 1, m);
    END IF;
    UPDATE members SET label = p_label, phone = p_phone, email = p_email, web = p_web, patient_id = p_patient,
        icon = coalesce(p_icon, icon), updated_ms = now_ms
    WHERE member_id = p_member AND group_id = p_group RETURNING member_id INTO m;
    IF m IS NULL THEN RETURN tmm_answer(-4, 'No such member'); END IF;
    RETURN tmm_answer(1, 'Saved', 1, m);
END $$;

-- Sensor history of a sensor member of one of the caller's groups, with the client's column names.
CREATE OR REPLACE FUNCTION tmm_sensor_history(p_reg bigint, p_key text, p_member bigint,
                                              p_from_ms bigint, p_to_ms bigint, p_limit bigint)
RETURNS TABLE ("Scan_ms" bigint, "Scan_TMM_ID" bigint, "jsonData" text, "LocTime_ms" bigint,
               "IntLocationProvider" bigint, "Latitude" float8, "Longitude" float8, "Accuracy" float8,
               "Altitude" float8, "Bearing" float8, "Speed" float8)
LANGUAGE sql STABLE AS $$
    SELECT s.scan_ms, s.scan_tmm_id, s.json_data, s.loc_time_ms, s.location_provider, s.latitude,
           s.longitude, s.accuracy, s.altitude, s.bearing, s.speed
    FROM members m JOIN sensor_scans s ON s.full_sensor_id = m.full_sensor_id
    WHERE m.member_id = p_member AND tmm_check_member(p_reg, p_key, m.group_id) = 1
      AND s.scan_ms >= p_from_ms AND s.scan_ms <= p_to_ms
    ORDER BY s.scan_ms
    LIMIT p_limit
$$;

-- The group's paid options with the tariff and what it uses, as the cost options dialog reads
-- them (LevActivity_Main.PageState.CostOptionsState).
CREATE OR REPLACE FUNCTION tmm_cost_options(p_group bigint) RETURNS text LANGUAGE sql STABLE AS $$
    SELECT json_build_object('updateMins', g.update_mins, 'maxMembers', g.max_members, 'maxPlaces', g.max_places,
        'membersInUse', (SELECT count(*) FROM members m WHERE m.group_id = g.group_id),
        'placesInUse', (SELECT count(*) FROM places p WHERE p.group_id = g.group_id),
        'option1Enabled', g.option1, 'option2Enabled', g.option2, 'option3Enabled', g.option3,
        'option1Cost', t.option1_cost, 'option2Cost', t.option2_cost, 'option3Cost', t.option3_cost,
        'basicTokens', t.basic_tokens, 'memberCost', t.member_cost, 'placeCost', t.place_cost,
        'memberPlaceCost', t.member_place_cost, 'dailyTokens', g.daily_tokens, 'tokensPerGbp', t.tokens_per_gbp,
        'expiryMillis', coalesce(g.expires_ms, 0))::text
    FROM groups g, tariff t WHERE g.group_id = p_group AND t.id = 1
$$;

-- The place of the group (not disabled) that a position lies in: the nearest within 100 m.
CREATE OR REPLACE FUNCTION tmm_place_at(p_group bigint, p_latitude float8, p_longitude float8)
RETURNS TABLE (place_id bigint, label text) LANGUAGE sql STABLE AS $$
    SELECT p.place_id, p.label FROM places p
    CROSS JOIN LATERAL (SELECT 6371000 * sqrt(power(radians(p.latitude - p_latitude), 2)
        + power(cos(radians(p_latitude)) * radians(p.longitude - p_longitude), 2)) AS metres) d
    WHERE p.group_id = p_group AND NOT p.disabled AND d.metres <= 100
    ORDER BY d.metres LIMIT 1
$$;

-- My status emoji in a group. 0 not a member of the group.
CREATE OR REPLACE FUNCTION tmm_save_emoji(p_reg bigint, p_key text, p_group bigint, p_emoji text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; n int; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    UPDATE members SET emoji = p_emoji, emoji_ms = now_ms, updated_ms = now_ms
    WHERE reg_id = p_reg AND group_id = p_group;
    GET DIAGNOSTICS n = ROW_COUNT;
    IF n = 0 THEN RETURN tmm_answer(0, 'Not a member of this group'); END IF;
    RETURN tmm_answer(1, 'Saved', n);
END $$;

-- The sync's pull: every row of the caller's groups changed after p_since_ms (all rows of a group
-- the caller joined after it), one row each: kind (group, member, place, goto, task, taskevent,
-- event, link), the group, the row's id, and the row as JSON under the local stores' column names.
CREATE OR REPLACE FUNCTION tmm_sync_pull(p_reg bigint, p_key text, p_since_ms bigint)
RETURNS TABLE (kind text, group_id bigint, row_id bigint, data text) LANGUAGE sql STABLE AS $$
    WITH mine AS (
        SELECT m.group_id AS gid, (m.joined_ms > p_since_ms) AS fresh FROM members m
        WHERE m.reg_id = p_reg AND tmm_check_reg(p_reg, p_key) = 1)
    SELECT 'group', g.group_id, g.group_id, json_build_object('RegGroupID', g.group_id, 'RegGroupKey', g.group_key,
        'GroupName', g.group_name, 'ColourTag', g.colour_tag, 'HomePlaceID', g.home_place_id,
        'OwnerUserID', g.owner_reg_id, 'Updated_ms', g.updated_ms, 'ExpiresAt_ms', g.expires_ms, 'Credit', g.credit, 'Icon', g.icon,
        'CostOptions', tmm_cost_options(g.group_id))::text
    FROM groups g JOIN mine ON gid = g.group_id WHERE fresh OR g.updated_ms > p_since_ms
    UNION ALL
    SELECT 'member', m.group_id, m.member_id, json_build_object('RegGroupID', m.group_id, 'RegGroupMemberID', m.member_id,
        'RegGroupKey', (SELECT g.group_key FROM groups g WHERE g.group_id = m.group_id),
        'UserID', m.reg_id, 'TMM_ID', m.reg_id, 'BMsensorFullSensorID', m.full_sensor_id, 'MemberLabel', m.label, 'MemberName', m.label,
        'DeviceType', m.device_type, 'RoleFlags', m.role_flags, 'StatusBits', m.privacy_flags, 'Flags', m.privacy_flags,
        'PermissionFlags', m.privacy_flags,
        'Sys01HBTimeStamp_ms', m.heartbeat_ms, 'Latitude', m.latitude, 'Longitude', m.longitude,
        -- a device broadcasts once it reports its heartbeat: when it last did
        'Broadcast', m.heartbeat_ms::text,
        'Location_ms', m.location_ms, 'SensorJson', m.sensor_json, 'SensorTimestamp_ms', m.sensor_ms,
        -- a sensor's version ("ver" of its reading) and the end of its readings, for the report
        'SensorVersion', substring(m.sensor_json FROM '"ver"\s*:\s*"?(\d+)')::int, 'TrackingEnd_ms', m.sensor_ms,
        'InviteCode', i.code, 'InviteExpiry_ms', i.expires_ms, 'Updated_ms', m.updated_ms,
        'Phone', m.phone, 'Email', m.email, 'Web', m.web, 'PatientID', m.patient_id, 'Icon', m.icon, 'AvatarName', m.icon,
        'IsMobile', (m.phone IS NOT NULL)::int, 'IsFixed', 0, 'TelAndroid', 0, 'TelSmsOnly', 0,
        'Request', CASE WHEN m.reg_id IS NULL AND i.code IS NOT NULL THEN 'invite' WHEN NOT m.accepted THEN 'join' END,
        'OwnerID', CASE WHEN m.reg_id = (SELECT og.owner_reg_id FROM groups og WHERE og.group_id = m.group_id)
                        THEN m.reg_id ELSE 0 END,
        'Emoji', m.emoji, 'EmojiName', m.emoji, 'EmojiTime_ms', m.emoji_ms, 'PlaceLabel', pl.label,
        'PlaceState', CASE WHEN m.latitude IS NULL THEN -1 WHEN pl.label IS NOT NULL THEN 1 ELSE 0 END)::text
    FROM members m JOIN mine ON gid = m.group_id
    LEFT JOIN invites i ON i.member_id = m.member_id AND (i.used_ms IS NULL OR NOT m.accepted)
    LEFT JOIN LATERAL tmm_place_at(m.group_id, m.latitude, m.longitude) pl ON true
    WHERE fresh OR m.updated_ms > p_since_ms
    UNION ALL
    SELECT 'place', p.group_id, p.place_id, json_build_object('PlaceID', p.place_id, 'RegGroupID', p.group_id,
        'PlaceLabel', p.label, 'Address', p.address, 'Latitude', p.latitude, 'Longitude', p.longitude,
        'IconName', p.icon_name, 'PlaceDisabled', p.disabled::int, 'ContactName', p.contact_name,
        'ContactPhone', p.contact_phone, 'Updated_ms', p.updated_ms)::text
    FROM places p JOIN mine ON gid = p.group_id WHERE fresh OR p.updated_ms > p_since_ms
    UNION ALL
    SELECT 'goto', gp.group_id, gp.group_id, json_build_object('RegGroupID', gp.group_id, 'GotoType', gp.goto_type,
        'GotoText', gp.goto_text, 'FreeText', gp.free_text, 'Eta_ms', gp.eta_ms, 'GotoDetails', gp.details,
        'SavedBy', gp.saved_by, 'Updated_ms', gp.updated_ms)::text
    FROM goto_places gp JOIN mine ON gid = gp.group_id WHERE fresh OR gp.updated_ms > p_since_ms
    UNION ALL
    SELECT 'task', t.group_id, t.task_id, (t.data || jsonb_build_object('ID', t.task_id, 'RegGroupID', t.group_id,
        'Name', t.task_name, 'TaskPreset', t.task_preset, 'NextScheduled_ms', t.next_ms,
        'Modified_ms', t.updated_ms))::text
    FROM tasks t JOIN mine ON gid = t.group_id WHERE fresh OR t.updated_ms > p_since_ms
    UNION ALL
    SELECT 'taskevent', te.group_id, te.task_event_id, (jsonb_build_object('CreateTimestamp_ms', te.created_ms,
        'Scheduled_ms', te.scheduled_ms) || te.data || jsonb_build_object('TaskEventID', te.task_event_id,
        'RegGroupID', te.group_id, 'FromTemplateID', te.task_id, 'RegGroupMemberID', te.member_id,
        'Updated_ms', te.updated_ms))::text
    FROM task_events te JOIN mine ON gid = te.group_id WHERE fresh OR te.updated_ms > p_since_ms
    UNION ALL
    SELECT 'event', e.group_id, e.event_id, json_build_object('EventLogID', e.event_id, 'RegGroupID', e.group_id,
        'EventType', e.event_type, 'RegGroupMemberID', e.member_id, 'MemberLabel', em.label,
        'ObjectRegGroupMemberID', e.object_member_id, 'ObjectMemberLabel', eo.label, 'PlaceID', e.place_id,
        'PlaceLabel', ep.label, 'RequestID', e.task_id, 'MessageID', e.message_id, 'EventText', e.event_text,
        'EventTimestamp_ms', e.event_ms, 'Updated_ms', e.event_ms, 'IsAlert', e.is_alert::int)::text
    FROM event_log e JOIN mine ON gid = e.group_id
    LEFT JOIN members em ON em.member_id = e.member_id LEFT JOIN members eo ON eo.member_id = e.object_member_id
    LEFT JOIN places ep ON ep.place_id = e.place_id
    WHERE fresh OR e.event_ms > p_since_ms
    UNION ALL
    SELECT 'link', gid, l.link_id, json_build_object('GroupLinkID', l.link_id, 'RegGroupID', l.group_id,
        'SubscriberGroupID', l.subscriber_group_id, 'LinkKey', l.link_key, 'Expires_ms', l.expires_ms,
        'AuthorID', l.author_reg_id, 'Updated_ms', l.updated_ms)::text
    FROM links l JOIN mine ON gid IN (l.group_id, l.subscriber_group_id) WHERE fresh OR l.updated_ms > p_since_ms
$$;

-- What the server offers this device: result_key the products on sale, one a line (serverConfig.skuList),
-- count the groups the device is in.
CREATE OR REPLACE FUNCTION tmm_server_config(p_reg bigint, p_key text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; n int; skus text;
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    SELECT count(*) INTO n FROM members WHERE reg_id = p_reg;
    SELECT string_agg(sku, E'\n' ORDER BY rank) INTO skus FROM products;
    RETURN tmm_answer(1, 'OK', n, NULL, skus);
END $$;

-- A purchase the device's billing service reported (product p_sku, purchase token p_token)
-- adds the product's tokens to the group's credit, once per token. The store's own check of the
-- token is not rebuilt. -3 caller not in the group, -4 unknown product, -5 no token; 1 credited
-- (count the tokens added), 2 the token was credited before (nothing added); new_id is the credit.
CREATE OR REPLACE FUNCTION tmm_purchase_credit(p_reg bigint, p_key text, p_group bigint, p_sku text, p_token text,
                                               p_order text)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; n int; t int; c bigint; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_member(p_reg, p_key, p_group);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    SELECT tokens INTO t FROM products WHERE sku = p_sku;
    IF NOT FOUND THEN RETURN tmm_answer(-4, 'Unknown product'); END IF;
    IF coalesce(p_token, '') = '' THEN RETURN tmm_answer(-5, 'No purchase'); END IF;
    INSERT INTO purchases (purchase_token, order_id, sku, group_id, reg_id, tokens, created_ms)
    VALUES (p_token, p_order, p_sku, p_group, p_reg, t, now_ms) ON CONFLICT (purchase_token) DO NOTHING;
    GET DIAGNOSTICS n = ROW_COUNT;
    IF n = 0 THEN
        SELECT credit INTO c FROM groups WHERE group_id = p_group;
        RETURN tmm_answer(2, 'Already credited', 0, c);
    END IF;
    UPDATE groups SET credit = credit + t, updated_ms = now_ms WHERE group_id = p_group RETURNING credit INTO c;
    RETURN tmm_answer(1, 'Credited', t, c);
END $$;

-- The owner's paid options: the group is paid until p_expires_ms with the given options. The
-- price is the new daily tokens (as the cost options dialog counts them) over the time from now,
-- less the tokens still unused in the current period, rounded up; it comes off the credit.
-- -3 not the owner, -4 not enough credit, -5 limits below what the group uses, -6 an expiry not
-- ahead; 1 saved: count is the tokens spent, new_id the new expiry.
CREATE OR REPLACE FUNCTION tmm_group_extend(p_reg bigint, p_key text, p_group bigint, p_expires_ms bigint,
                                            p_update_mins int, p_max_members int, p_max_places int,
                                            p_option1 int, p_option2 int, p_option3 int)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int; g groups%ROWTYPE; t tariff%ROWTYPE; daily int; unused bigint; cost bigint; now_ms bigint := tmm_now_ms();
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    SELECT * INTO g FROM groups WHERE group_id = p_group FOR UPDATE;
    IF NOT FOUND OR g.owner_reg_id <> p_reg THEN
        RETURN tmm_answer(-3, 'Only the group owner can extend the expiry');
    END IF;
    IF p_expires_ms <= now_ms THEN RETURN tmm_answer(-6, 'The new expiry is not in the future'); END IF;
    IF p_max_members < greatest(1, (SELECT count(*) FROM members WHERE group_id = p_group))
       OR p_max_places < greatest(1, (SELECT count(*) FROM places WHERE group_id = p_group)) THEN
        RETURN tmm_answer(-5, 'The limits are below what the group uses');
    END IF;
    SELECT * INTO t FROM tariff WHERE id = 1;
    daily := t.basic_tokens + (p_option1 <> 0)::int * t.option1_cost + (p_option2 <> 0)::int * t.option2_cost
             + (p_option3 <> 0)::int * t.option3_cost + t.member_cost * p_max_members / 5
             + t.place_cost * p_max_places / 5 + t.member_place_cost * p_max_members * p_max_places / 5;
    unused := floor(greatest(0, coalesce(g.expires_ms, 0) - now_ms) / 86400000.0 * g.daily_tokens);
    cost := greatest(0, ceil((p_expires_ms - now_ms) / 86400000.0 * daily - unused));
    IF cost > g.credit THEN
        RETURN tmm_answer(-4, format('Not enough credit: %s tokens needed, %s left', cost, g.credit), 0, g.credit);
    END IF;
    UPDATE groups SET expires_ms = p_expires_ms, credit = credit - cost, update_mins = p_update_mins,
        max_members = p_max_members, max_places = p_max_places, option1 = (p_option1 <> 0)::int,
        option2 = (p_option2 <> 0)::int, option3 = (p_option3 <> 0)::int, daily_tokens = daily, updated_ms = now_ms
    WHERE group_id = p_group;
    RETURN tmm_answer(1, 'Saved', cost::int, p_expires_ms);
END $$;

-- The owner deletes the group with all its rows. -3 not the owner, -4 other members joined it.
CREATE OR REPLACE FUNCTION tmm_group_delete(p_reg bigint, p_key text, p_group bigint)
RETURNS tmm_result LANGUAGE plpgsql AS $$
DECLARE r int;
BEGIN
    r := tmm_check_reg(p_reg, p_key);
    IF r < 1 THEN RETURN tmm_refusal(r); END IF;
    PERFORM 1 FROM groups WHERE group_id = p_group AND owner_reg_id = p_reg FOR UPDATE;
    IF NOT FOUND THEN RETURN tmm_answer(-3, 'Only the group owner can delete the group'); END IF;
    IF EXISTS (SELECT 1 FROM members WHERE group_id = p_group AND reg_id <> p_reg) THEN
        RETURN tmm_answer(-4, 'Remove the other members first');
    END IF;
    DELETE FROM task_events WHERE group_id = p_group;
    DELETE FROM event_log WHERE group_id = p_group;
    DELETE FROM messages WHERE group_id = p_group;
    DELETE FROM tasks WHERE group_id = p_group;
    DELETE FROM invites WHERE group_id = p_group;
    DELETE FROM links WHERE p_group IN (group_id, subscriber_group_id);
    DELETE FROM goto_places WHERE group_id = p_group;
    DELETE FROM places WHERE group_id = p_group;
    DELETE FROM members WHERE group_id = p_group;
    DELETE FROM groups WHERE group_id = p_group;
    RETURN tmm_answer(1, 'Deleted', 1, p_group);
END $$;
