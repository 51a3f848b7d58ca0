#!/usr/bin/env python3
"""Stands in for the servers the app talks to that cannot be had on this machine:
- the Yip back end (every ServerConfig URL under baseUrl, default http://127.0.0.1:8380/api/...),
- its resource server (ServerConfig.resourceUrl: file upload and download),
- the CLP server (ClpConfig.url = "https://<tag>" + ServerConfig.clpPath, default https://<tag>@localhost:8443/clp).
It keeps in memory what it is sent and answers from that. Python 3 standard library only.

    python3 stubs/server.py [--port 8380] [--clp-port 8443] [--cert FILE --key FILE]

Both listen on 127.0.0.1; the CLP server speaks HTTPS with servers/start.sh's localhost certificate.
Back end, under /api/ (BackendHandler.route): updateFields (create or update records; a test puts data in
through it too), queryFields, syncOyeUserData, wallCount, get/<entity>/<id>, delete/<entity>/<id>,
userAddsToday/<id>, sendInvite/<mobile>/<name>/<id>, removeUserFromGroup, deleteUserGroup, and
resource/ (upload) and resource/<id> (download). CLP (ClpHandler.route): customers, mobileSettings,
stores, beacons, beaconInRange, locationUpdate, appEvent.
A posted photo is its own thumbnail; a video gets the plain placeholder
stubs/video-thumbnail.png, since rendering a frame is not rebuilt here.
"""
import argparse
import base64
import json
import mimetypes
import os
import re
import secrets
import ssl
import threading
import time
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, unquote_plus, urlsplit

lock = threading.Lock()
records = {}    # entity name -> {id: {"id": id, "createdOn": ms, "changedOn": ms, <field>: value, ...}}
resources = {}  # 24 hex digits -> (file name, bytes)
clp = {"customers": [], "mobileSettings": {}, "stores": {}, "beacons": [],
       "beaconInRange": [], "locationUpdate": [], "appEvent": []}
last_id = 0
VIDEO_THUMBNAIL = open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "video-thumbnail.png"), "rb").read()

# Column defaults a new record starts with, where a reader needs the field set and typed: the group
# readers call getString/get on each group field ("" = none, as they test it); the comment readers
# call getBoolean on isLike/isDisLike whenever the key is there.
DEFAULTS = {"UserGroup": {"groupname": "", "oyephotoid": "", "createdbyoyeuserid": "",
                          "groupMemberOyeUserIDs": (), "userGroupMembers": ()},
            "WallComments": {"isLike": False, "isDisLike": False}}


class NotFound(Exception):
    pass


def now_ms():
    return int(time.time() * 1000)


def new_id():
    """Record ids are digits (the app parses them as long) and time based, so a restarted stub
    gives no id (= XMPP user name) a second time."""
    global last_id
    last_id = max(last_id + 1, now_ms())
    return str(last_id)


def millis(value):
    """Epoch milliseconds of a date in the app's formats (2024-01-01T10:15:30:250Z as the wall sends
    it, 1990-05-01T00:00:00+0000 as the profile sends it), None for anything else."""
    for f in ("%Y-%m-%dT%H:%M:%S:%f%z", "%Y-%m-%dT%H:%M:%S%z"):
        try:
            return round(datetime.strptime(value, f).timestamp() * 1000)
        except (TypeError, ValueError):
            pass
    return None


def save(entity, fields, rid=None):
    """Creates the record (no id, or an id not held yet) or updates the fields sent. Dates are kept
    as epoch milliseconds, the way the app reads them back; the rest as sent."""
    rid = new_id() if rid in (None, "") else str(rid)
    rec = records.setdefault(entity, {}).setdefault(rid, {"id": rid, "createdOn": now_ms(), **DEFAULTS.get(entity, {})})
    for k, v in fields.items():
        m = millis(v)
        rec[k] = v if m is None else m
    rec["changedOn"] = now_ms()
    return rec


def find(entity, rid):
    rec = records.get(entity, {}).get(str(rid))
    if rec is None:
        raise NotFound("%s %s" % (entity, rid))
    return rec


def answer(ids, thumbs=None):
    """The updateFields answer (UpdateApiResponse under "data"); tIds: the thumbnail made for a
    record, else its id (a comment's poster reads it so)."""
    n, thumbs = len(ids), thumbs or {}
    return {"data": {"summary": {"total_count": n, "success_count": n, "error_count": 0},
                     "details": [{"success": True, "data": {"ids": [i], "tIds": [thumbs.get(i) or i]}}
                                 for i in ids],
                     "success": True}}


def update_fields(body):
    """{"data":{"<Entity>-<field>": value, ...}}: one record per entity named; <Entity>-id = update."""
    by_entity = {}
    for key, value in (body.get("data") or {}).items():
        entity, _, field = key.partition("-")
        if field:
            by_entity.setdefault(entity, {})[field] = value
    recs = {}
    for entity, fields in by_entity.items():
        rid = fields.pop("id", None)
        recs[entity] = save(entity, fields, rid)
        make_thumbnail(recs[entity])
    result = answer([r["id"] for r in recs.values()], {r["id"]: r.get("thumbnailResourceID") for r in recs.values()})
    if body.get("sendVerify") and "User" in recs:
        user = recs["User"]
        user["verficationCode"] = "%06d" % secrets.randbelow(1000000)
        user["client"] = secrets.token_hex(16)
        result.update(verficationCode=user["verficationCode"], client=user["client"])
    return result


def make_thumbnail(rec):
    """A record whose photoResourceID is a held resource and that has no thumbnail gets one: a photo
    (contentType 2) is its own thumbnail, other content gets the placeholder image."""
    photo = str(rec.get("photoResourceID"))
    if photo not in resources or rec.get("thumbnailResourceID"):
        return
    if str(rec.get("contentType")) == "2":
        rec["thumbnailResourceID"] = photo
    else:
        rec["thumbnailResourceID"] = secrets.token_hex(12)
        resources[rec["thumbnailResourceID"]] = ("thumbnail.png", VIDEO_THUMBNAIL)


def comparable(v):
    if v is None or isinstance(v, (bool, list, dict)):
        return json.dumps(v)
    if isinstance(v, (int, float)) or re.fullmatch(r"-?\d+(\.\d+)?", str(v)):
        return float(v)
    m = millis(v)
    return str(v) if m is None else float(m)


OPS = {"=": lambda a, b: a == b, "!=": lambda a, b: a != b, ">": lambda a, b: a > b,
       "<": lambda a, b: a < b, ">=": lambda a, b: a >= b, "<=": lambda a, b: a <= b}


def matches(rec, where):
    a = comparable(rec.get(where["fieldName"].partition("-")[2]))
    b = comparable(where.get("value"))
    if type(a) is not type(b):
        return where["operator"] == "!="
    return OPS[where["operator"]](a, b)


def user_photos(rows):
    """[{<user id>: {"photoid", "name"}}] for the known authors (uploadedBy, createdBy) of rows."""
    users = records.get("User", {})
    authors = dict.fromkeys(str(r[k]) for r in rows for k in ("uploadedBy", "createdBy") if r.get(k) is not None)
    return [{u: {"photoid": users[u].get("oyephotoid"), "name": users[u].get("fullname")}}
            for u in authors if u in users]


def with_counts(entity, rec):
    """A wall or news item with its ups, downs and commentsCount: the likes, dislikes and other
    comments held for it (WallComments whose parentId is its id)."""
    if entity not in ("WallMaster", "NewsMaster"):
        return rec
    cs = [c for c in records.get("WallComments", {}).values() if str(c.get("parentId")) == rec["id"]]
    ups, downs = sum(c["isLike"] is True for c in cs), sum(c["isDisLike"] is True for c in cs)
    return {**rec, "ups": ups, "downs": downs, "commentsCount": len(cs) - ups - downs}


def query_fields(body):
    """{"query":{"fields":["<Entity>-<field>",...],"where":[{"fieldName","operator","value"}]}}."""
    q = body.get("query", body)
    fields, where = q.get("fields") or [], q.get("where") or []
    entity = (fields or [w["fieldName"] for w in where])[0].partition("-")[0]
    rows = [with_counts(entity, r) for r in records.get(entity, {}).values() if all(matches(r, w) for w in where)]
    if fields:
        data = [{f: r.get(f.partition("-")[2]) for f in fields} for r in rows]
    else:
        data = [{entity + "-" + k: v for k, v in r.items()} for r in rows]
    return {"data": data, "userphotos": user_photos(rows)}


def digits(number):
    return re.sub(r"\D", "", str(number or ""))


def same_number(a, b):
    """Same digits, or one number is the other with a country code in front."""
    a, b = digits(a), digits(b)
    return bool(a and b) and (a == b or min(len(a), len(b)) >= 7 and (a.endswith(b) or b.endswith(a)))


def group_members(rec):
    ids = set(map(str, rec.get("groupMemberOyeUserIDs") or []))
    ids.update(str(m.get("oyeuserid")) for m in rec.get("userGroupMembers") or [])
    ids.add(str(rec.get("createdbyoyeuserid")))
    return ids


def sync(body):
    """{"data":{"User-id", "User-contactNumbers":[...]}} -> the registered users among the numbers,
    the groups the user is in and the secret passwords from or to the user."""
    data = body.get("data") or {}
    uid, numbers = data.get("User-id"), data.get("User-contactNumbers") or []
    users = records.get("User", {})
    if uid is not None and str(uid) in users:
        save("User", {"contactNumbers": numbers}, uid)
    uid = str(uid)
    passwords = {}  # (from, to) -> the latest password
    for p in records.get("UserSecPass", {}).values():
        passwords[(str(p.get("fromoyeuserid")), str(p.get("tooyeuserid")))] = p.get("hashedpassword")
    contacts = []
    for number in numbers:
        found = [u for u in users.values() if same_number(number, u.get("mobile"))]
        if found:
            u = found[-1]  # the latest registration of this number
            contacts.append({"oyeuserid": u["id"], "mobile": number, "oyephotoid": u.get("oyephotoid"),
                             "secretmessagepassword": passwords.get((u["id"], uid)), "status": u.get("status")})
    groups = [g for g in records.get("UserGroup", {}).values() if uid in group_members(g)]
    pwds = [{"fromUserId": f, "toUserId": t, "hashedPassword": p}
            for (f, t), p in passwords.items() if uid in (f, t)]
    return {"data": {"contacts": contacts, "groups": groups, "passwords": pwds}}


def wall_count(body):
    """{"data":{"lsd": date}} -> {"count": wall records changed after it}."""
    lsd = millis((body.get("data") or {}).get("lsd")) or 0
    return {"count": sum(1 for r in records.get("WallMaster", {}).values() if r["changedOn"] > lsd)}


def remove_from_group(body):
    data = body.get("data") or {}
    rec, uid = find("UserGroup", data.get("UserGroup-id")), str(data.get("UserGroup-toremoveuserid"))
    save("UserGroup", {"groupMemberOyeUserIDs": [m for m in rec.get("groupMemberOyeUserIDs") or [] if str(m) != uid],
                       "userGroupMembers": [m for m in rec.get("userGroupMembers") or []
                                            if str(m.get("oyeuserid")) != uid]}, rec["id"])
    return answer([rec["id"]])


def delete(entity, rid):
    rec = find(entity, rid)
    del records[entity][rec["id"]]
    return answer([rec["id"]])


def ads():
    """Every ad held (records of entity AddMaster), with its thumbnail's bytes when it names an uploaded one."""
    result = []
    for rec in records.get("AddMaster", {}).values():
        ad = dict(rec)
        thumb = resources.get(str(rec.get("thunmbNailResourceID")))
        if ad.get("thumbnailContentEncoded") is None:
            ad["thumbnailContentEncoded"] = base64.b64encode(thumb[1]).decode() if thumb else None
        result.append(ad)
    return {"adds": result}


def invite(mobile, name, user_id):
    rec = save("Invite", {"mobile": unquote(mobile), "name": unquote_plus(name), "invitedBy": unquote(user_id)})
    return answer([rec["id"]])


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.handle_request()

    do_POST = do_PUT = do_DELETE = do_GET

    def handle_request(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        url = urlsplit(self.path)
        try:
            with lock:
                result = self.route([p for p in url.path.split("/") if p], raw, parse_qs(url.query))
            if isinstance(result, tuple):  # (bytes, content type, headers): a file
                self.send(200, *result)
            else:
                self.send(200, json.dumps(result).encode(), "application/json; charset=utf-8")
        except NotFound as e:
            self.send(404, json.dumps({"error": "not found: %s" % e}).encode(), "application/json")
        except (KeyError, IndexError, ValueError, TypeError, AttributeError) as e:
            self.send(400, json.dumps({"error": repr(e)}).encode(), "application/json")

    def send(self, code, body, content_type, headers=()):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def json_body(self, raw):
        return json.loads(raw) if raw.strip() else {}


class BackendHandler(Handler):
    """/api/<name>/... as ServerConfig.setBaseUrl builds the URLs."""

    def route(self, parts, raw, query):
        if parts[:1] != ["api"] or len(parts) < 2:
            raise NotFound(self.path)
        name, args = parts[1], parts[2:]
        if name == "resource":
            return self.resource(args, raw)
        body = self.json_body(raw)
        if name == "updateFields":
            return update_fields(body)
        if name == "queryFields":
            return query_fields(body)
        if name == "syncOyeUserData":
            return sync(body)
        if name == "wallCount":
            return wall_count(body)
        if name == "delete" and len(args) == 2:
            return delete(*args)
        if name == "get" and len(args) == 2:
            return {"data": with_counts(args[0], find(*args))}
        if name == "userAddsToday" and len(args) == 1:
            return ads()
        if name == "sendInvite" and len(args) == 3:
            return invite(*args)
        if name == "removeUserFromGroup":
            return remove_from_group(body)
        if name == "deleteUserGroup":
            return delete("UserGroup", (body.get("data") or {}).get("UserGroup-id"))
        raise NotFound(self.path)

    def resource(self, args, raw):
        """Upload: POST the bytes (header filename) -> {"id", "size"}. Download: GET <id> -> the bytes."""
        if not args:
            rid = secrets.token_hex(12)
            resources[rid] = (self.headers.get("filename"), raw)
            return {"id": rid, "size": len(raw)}
        if args[0] not in resources:
            raise NotFound(args[0])
        name, data = resources[args[0]]
        return data, mimetypes.guess_type(name or "")[0] or "application/octet-stream", [("filename", name)] if name else []


class ClpHandler(Handler):
    """<ClpConfig.url>/<name>: the last part of the path names the collection."""

    def route(self, parts, raw, query):
        name, body, post = (parts or [""])[-1], self.json_body(raw), self.command != "GET"
        if name == "customers":
            return register_customer(body) if post else {"customers": clp["customers"]}
        if name == "mobileSettings":
            for s in body.get("mobileSettings", []) if post else []:
                clp["mobileSettings"][s["settingName"]] = s["settingValue"]
            return {"mobileSettings": [{"settingName": k, "settingValue": v} for k, v in clp["mobileSettings"].items()]}
        if name == "stores":
            for s in body.get("stores", []) if post else []:
                s.setdefault("id", max(clp["stores"], default=0) + 1)
                clp["stores"][int(s["id"])] = s
            return {"stores": list(clp["stores"].values())}
        if name == "beacons":
            clp["beacons"].extend(body.get("beacons", []) if post else [])
            store = query.get("storeId", [None])[0]
            return {"successFlag": True, "beacons": [b for b in clp["beacons"]
                                                     if store is None or str(b.get("storeId")) == store]}
        if name in ("beaconInRange", "locationUpdate", "appEvent"):
            if not post:
                return {name: clp[name]}
            event = dict(body, id=len(clp[name]) + 1, receivedOn=now_ms())
            clp[name].append(event)
            return event
        raise NotFound(self.path)


def register_customer(c):
    """POST /customers with the customer; "id" is the company id. One customer per company and loginId."""
    company = str(c.get("id"))
    cust = next((x for x in clp["customers"] if x["companyId"] == company and x.get("loginId") == c.get("loginId")), None)
    if cust is None:
        cust = {"customerID": str(len(clp["customers"]) + 1)}
        clp["customers"].append(cust)
    cust.update(c, companyId=company)
    out = {"companyId": company, "customerID": cust["customerID"], "firstName": cust.get("firstName"),
           "lastName": cust.get("lastName"), "emailID": cust.get("email"), "loginID": cust.get("loginId"),
           "cellPhone": cust.get("cellPhone") or cust.get("phoneNumber"),
           "pushToken": cust.get("pushToken") or cust.get("deviceToken")}
    return {k: v for k, v in out.items() if v is not None}


def main():
    servers = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "target", "servers")
    p = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    p.add_argument("--port", type=int, default=8380, help="back end and resource server (HTTP)")
    p.add_argument("--clp-port", type=int, default=8443, help="CLP server (HTTPS)")
    p.add_argument("--cert", default=os.path.join(servers, "localhost.crt"))
    p.add_argument("--key", default=os.path.join(servers, "localhost.key"))
    a = p.parse_args()
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(a.cert, a.key)
    clp_server = ThreadingHTTPServer(("127.0.0.1", a.clp_port), ClpHandler)
    clp_server.socket = tls.wrap_socket(clp_server.socket, server_side=True, do_handshake_on_connect=False)
    backend = ThreadingHTTPServer(("127.0.0.1", a.port), BackendHandler)
    threading.Thread(target=clp_server.serve_forever, daemon=True).start()
    print("back end on http://127.0.0.1:%d, CLP on https://localhost:%d" % (a.port, a.clp_port), flush=True)
    backend.serve_forever()


if __name__ == "__main__":
    main()
