#!/usr/bin/env python3
"""Stand-in for the TripExpense server, which can't be had here: a small working replacement that
answers the app's requests from stubs/tripserver.json (users and trips) and keeps uploaded bills in
memory. It listens on 127.0.0.1:PORT and takes requests in proxy form (the app's fixed URLs, through
the JVM's http.proxyHost/http.proxyPort) as well as plain ones.

    python3 stubs/tripserver.py PORT
"""
import html
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "tripserver.json")) as f:
    DATA = json.load(f)
USERS, TRIPS = DATA["users"], DATA["trips"]
BILLS = []  # rows taken by Offline_billuploadServlet


def trip(trip_id):
    return next((t for t in TRIPS if t["id"] == trip_id), None)


def trip_list(trips):
    return "*".join("$".join((t["id"], t["user"], t["name"], t["date"])) for t in trips)


def expenses(trip_id):
    return sum(float(b.get("billamount") or 0) for b in BILLS if b.get("tripunique") == trip_id)


def login(p):
    u = next((u for u in USERS if u["user"] == p.get("user") and u["password"] == p.get("password")), None)
    return {"result": "$".join((u["user"], u["account"], u["role"])) if u else ""}


def groups(p):
    return {"result": sorted({u["group"] for u in USERS if u["account"] == p.get("accountID")})}


def group_users(p):
    return {"result": [u["user"] for u in USERS if u["account"] == p.get("accountID") and u["group"] == p.get("id")]}


def user_trips(p):
    return {"result": trip_list(t for t in TRIPS if t["user"] == p.get("userID"))}


def open_trips(p):
    return {"result": trip_list(t for t in TRIPS if t["user"] == p.get("user") and t["status"] != "Closed")}


def start_date(p):
    t = trip(p.get("tripunique"))
    return {"result": t["start"] + "&" + t["end"] if t else ""}


def trip_value(p):
    t = trip(p.get("close_tripunique"))
    if not t:
        return {"result": ""}
    group = next((u["group"] for u in USERS if u["user"] == t["user"]), "")
    total = expenses(t["id"])
    fields = (t["user"], t["name"], t["source"], t["destination"], t["id"], t["estimatedamount"], t["nights"],
              t["date"], group, t["advanceamount"], t["paymentstatus"],
              "%g" % (total - float(t["advanceamount"])), "%g" % total)
    return {"result": "*".join(fields)}


def close_trip(p):
    t = trip(p.get("close_tripunique"))
    if not t:
        return {"result": ""}
    t["status"] = p.get("tripstatus", t["status"])
    t["paymentstatus"] = p.get("paymentstatus", t["paymentstatus"])
    return {"result": "Trip " + t["id"] + " " + t["status"]}


def upload_bills(p):
    rows = json.loads(p.get("jsonimagedata", "{}")).get("imagedata", [])
    BILLS.extend(rows)
    return {"result": len(rows)}


POSTS = {"LoginServlet": login, "GroupAccountServlet": groups, "selectuserid": group_users,
         "selecttripid": user_trips, "StartDateServlet": start_date, "TripsServlet": open_trips,
         "tripvalue_Servlet": trip_value, "trip_closeController": close_trip,
         "Offline_billuploadServlet": upload_bills}


def report(q):
    t = trip(q.get("sele"))
    if not t:
        return "<html><body><p>No trip " + html.escape(q.get("sele", "")) + "</p></body></html>"
    rows = [("Trip", t["id"] + " " + t["name"]), ("Employee", t["user"]), ("From", t["source"]),
            ("To", t["destination"]), ("Dates", q.get("startdate", "") + " - " + q.get("endingdate", "")),
            ("Estimated", t["estimatedamount"]), ("Advance", t["advanceamount"]),
            ("Expenses", "%g" % expenses(t["id"])), ("Payment", t["paymentstatus"]), ("Status", t["status"])]
    out = ["<html><body><h2>%s report (%s)</h2><table border=1>" % (
        html.escape(q.get("reporttype", "")), html.escape(q.get("reportformat", "")))]
    out += ["<tr><th>%s</th><td>%s</td></tr>" % (k, html.escape(v)) for k, v in rows]
    out.append("</table>")
    if q.get("reporttype") == "Detailed":
        out.append("<h3>Bills</h3><table border=1><tr><th>Type</th><th>Amount</th><th>Paid</th><th>Description</th></tr>")
        out += ["<tr>%s</tr>" % "".join("<td>%s</td>" % html.escape(str(b.get(k, "")))
                                        for k in ("billtype", "billamount", "billpaid", "description"))
                for b in BILLS if b.get("tripunique") == t["id"]]
        out.append("</table>")
    return "\n".join(out + ["</body></html>"])


class Handler(BaseHTTPRequestHandler):
    def name(self):
        return urlsplit(self.path).path.rstrip("/").rsplit("/", 1)[-1]

    def send(self, code, body, kind):
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        name = self.name()
        form = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        params = {k: v[0] for k, v in parse_qs(form, keep_blank_values=True).items()}
        if name not in POSTS:
            return self.send(404, json.dumps({"result": "not found"}), "application/json")
        self.send(200, json.dumps(POSTS[name](params)), "application/json")

    def do_GET(self):
        if self.name() != "reportalluser.jsp":
            return self.send(404, "not found", "text/plain")
        query = {k: v[0] for k, v in parse_qs(urlsplit(self.path).query).items()}
        self.send(200, report(query), "text/html; charset=utf-8")


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
