"""Stand-in for the telecaller API server: python3 stubs/api_server.py PORT

Listens on 127.0.0.1 only. Every request is a JSON POST to .../SEGMENT; every answer is
{"api_status": "OK" | "FAIL", "msg": "...", "data": [...]}. State is seeded from data.json beside
this file, with follow-up dates given relative to today, and lives in memory for the server's life.
"""
import datetime
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")) as f:
    DATA = json.load(f)
TODAY = datetime.date.today()
for call in DATA["calls"]:
    call["call_time"] = f"{TODAY - datetime.timedelta(days=call.pop('days_ago'))} 10:00:00"
    call["follow_up_date"] = str(TODAY + datetime.timedelta(days=call.pop("follow_up_in_days")))
TOKENS = {}
LOCK = threading.Lock()


def name_of(entries, entry_id):
    return next((e["name"] for e in entries if e["id"] == entry_id), None)


def applicant_row(app):
    return {k: app[k] for k in ("applicant_id", "name", "father_name", "mobile", "email")}


def call_row(app, call):
    row = applicant_row(app)
    row.update({
        "follow_up_date": call["follow_up_date"], "follow_up_time": call["follow_up_time"],
        "branch_visit": call["branch_visit"], "branch_visit_name": name_of(DATA["branches"], call["branch_visit"]),
        "interested_type": call["interested_type"],
        "interested_type_response": name_of(DATA["interested_types"], call["interested_type"]),
        "not_interested_type_response": name_of(DATA["not_interested_types"], call["not_interested_type"]),
        "remark": call["remark"], "call_time": call["call_time"],
    })
    return row


def calls_of(app):
    """This applicant's calls, newest first."""
    return sorted((c for c in DATA["calls"] if c["applicant_id"] == app["applicant_id"]),
                  key=lambda c: c["call_time"], reverse=True)


def own_applicants(user):
    return [a for a in DATA["applicants"] if a["telecaller_id"] == user["telecaller_id"]]


def follow_ups(user, due):
    """Applicants whose latest call asks for a follow-up on a date that due() accepts."""
    rows = []
    for app in own_applicants(user):
        calls = calls_of(app)
        if calls and calls[0]["follow_up_date"] and due(calls[0]["follow_up_date"]):
            rows.append(call_row(app, calls[0]))
    return rows


def find_applicant(user, caller_id):
    return next((a for a in own_applicants(user) if str(a["applicant_id"]) == str(caller_id)), None)


def number(value):
    return int(value) if str(value or "").strip() else 0


def login(req):
    user = next((u for u in DATA["users"]
                 if u["mobile"] == req.get("mobile") and u["password"] == req.get("password")), None)
    if user is None:
        return "FAIL", "Invalid mobile or password", []
    token = secrets.token_hex(16)
    TOKENS[token] = user
    row = {k: user[k] for k in ("telecaller_id", "user_id", "branch", "name", "mobile")}
    row.update(token=token, expiry_date=str(TODAY + datetime.timedelta(days=30)))
    return "OK", "Login successful", [row]


def dashboard(user, req):
    today = str(TODAY)
    return "OK", "", [{
        "pending_call": sum(1 for a in own_applicants(user) if not calls_of(a)),
        "today_follow_up": len(follow_ups(user, lambda d: d == today)),
        "pending_follow_up": len(follow_ups(user, lambda d: d < today)),
    }]


def call_history(user, req):
    app = find_applicant(user, req.get("caller_id"))
    if app is None:
        return "FAIL", "Invalid caller", []
    return "OK", "", [call_row(app, c) for c in calls_of(app)]


def caller_details(user, req):
    app = find_applicant(user, req.get("caller_id"))
    if app is None:
        return "FAIL", "Invalid caller", []
    return "OK", "", [applicant_row(app)]


def save_feedback(user, req):
    if req.get("caller_id"):
        app = find_applicant(user, req["caller_id"])
        if app is None:
            return "FAIL", "Invalid caller", []
    elif not req.get("name") or not req.get("mobile"):
        return "FAIL", "Name and mobile are required", []
    else:
        app = {"applicant_id": max(a["applicant_id"] for a in DATA["applicants"]) + 1,
               "telecaller_id": user["telecaller_id"], "name": req["name"],
               "father_name": req.get("father_name") or None, "mobile": req["mobile"],
               "email": req.get("email") or None}
        DATA["applicants"].append(app)
    follow_up = req.get("check_followup") == "1"
    DATA["calls"].append({
        "applicant_id": app["applicant_id"],
        "call_time": datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S"),
        "interested_type": number(req.get("interested_type")),
        "not_interested_type": number(req.get("not_interested_type")),
        "branch_visit": number(req.get("branch_visit")),
        "follow_up_date": req.get("follow_up_date") if follow_up else None,
        "follow_up_time": req.get("follow_up_time") if follow_up else None,
        "remark": req.get("remark") or None,
    })
    return "OK", "Feedback saved", []


ENDPOINTS = {
    "Dashboard-Data": dashboard,
    "Today-Follow-Up": lambda user, req: ("OK", "", follow_ups(user, lambda d: d == str(TODAY))),
    "Pending-Follow-Up": lambda user, req: ("OK", "", follow_ups(user, lambda d: d < str(TODAY))),
    "Call-History": call_history,
    "GetApplicantList": lambda user, req: ("OK", "", [applicant_row(a) for a in own_applicants(user) if not calls_of(a)]),
    "FollowUp-Caller-Details": caller_details,
    "GetMasterList": lambda user, req: ("OK", "", [{k: DATA[k] for k in ("interested_types", "not_interested_types", "branches")}]),
    "SaveFeedback": save_feedback,
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        segment = self.path.rstrip("/").rsplit("/", 1)[-1]
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        except ValueError:
            req = None
        with LOCK:
            if not isinstance(req, dict):
                status, msg, data = "FAIL", "Invalid request", []
            elif segment == "Login":
                status, msg, data = login(req)
            elif segment not in ENDPOINTS:
                self.send_error(404)
                return
            elif req.get("token") not in TOKENS:
                status, msg, data = "FAIL", "Invalid token", []
            else:
                status, msg, data = ENDPOINTS[segment](TOKENS[req["token"]], req)
        body = json.dumps({"api_status": status, "msg": msg, "data": data}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print(f"API stand-in on http://127.0.0.1:{server.server_port}/api/android/", flush=True)
    server.serve_forever()
