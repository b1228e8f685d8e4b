#!/usr/bin/env python3
"""Stand-in for the desktop stock monitor that the app pairs with (the real one can't be had here).

It serves, from memory, the endpoints that the app's ApiClient and EventStream call: ping, pairing by
code or pair token, status, watches, events, the SSE event stream with Last-Event-ID replay, push
registration and the test alert. It checks no shops: POST /v1/stub/stock {"id", "status", "price"}
sets an item's stock as a shop check would, and adds the restock, status or site_error event that
the desktop would. Run: python3 stubs/desktop.py [--port 47821] [--code 123456] [--host ADDRESS]
It prints the pairing text that the desktop's QR code would hold.
"""
import argparse, json, secrets, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs, unquote

NAME, VERSION = "Stand-in desktop", "stub-1"
lock = threading.Condition()
state = {"tokens": set(), "items": [], "events": [], "next_item": 1, "fails": 0, "locked_until": 0, "last_check": 0}


def now():
    return int(time.time() * 1000)


def add_event(type_, item=None, message=""):
    # Called with the lock held; wakes every open stream.
    ev = {"id": len(state["events"]) + 1, "at": now(), "type": type_, "message": message}
    if item:
        ev.update(itemId=item["id"], name=item["name"], spec=item["specLabel"], site=item["siteName"],
                  siteId=item["siteId"], price=item["price"], currency=item["currency"], url=item["url"])
    state["events"].append(ev)
    lock.notify_all()
    return ev


def status():
    items = state["items"]
    count = lambda s: sum(1 for i in items if i["status"] == s)
    sites = {}
    for i in items:
        if not i["siteId"]:
            continue
        s = sites.setdefault(i["siteId"], {"id": i["siteId"], "name": i["siteName"], "health": "ok", "healthText": "正常", "items": 0})
        s["items"] += 1
        if i["status"] in ("blocked", "error"):
            s["health"], s["healthText"] = "bad", "被拦截" if i["status"] == "blocked" else "出错"
    return {"app": "cigar-monitor", "version": VERSION, "lastCheckAt": state["last_check"],
            "counts": {"items": len(items), "in": count("in"), "out": count("out"), "unknown": count("unknown"),
                       "blocked": count("blocked"), "error": count("error")},
            "items": items, "sites": list(sites.values())}


def new_item(name, url, spec, max_price):
    host = urlparse(url).hostname or "" if url else ""
    name = name or unquote(urlparse(url).path.rstrip("/").rsplit("/", 1)[-1]) or host
    item = {"id": "w%d" % state["next_item"], "name": name, "title": name, "spec": spec, "specLabel": spec,
            "siteId": host, "siteName": host, "url": url, "status": "pending", "statusText": "", "price": "",
            "currency": "", "maxPrice": max_price, "lastCheck": 0, "nextCheck": 0}
    state["next_item"] += 1
    return item


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def error(self, code, ec, message):
        self.reply(code, {"error": {"code": ec, "message": message}})

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(n) or b"{}") if n else {}

    def authed(self):
        auth = self.headers.get("Authorization", "")
        if auth.startswith("Bearer ") and auth[7:] in state["tokens"]:
            return True
        self.error(401, "unauthorized", "授权已失效，请重新配对")
        return False

    def do_GET(self):
        u = urlparse(self.path)
        if u.path == "/v1/ping":
            return self.reply(200, {"app": "cigar-monitor", "api": 1, "version": VERSION, "name": NAME, "pairing": True})
        if not self.authed():
            return
        if u.path == "/v1/status":
            with lock:
                return self.reply(200, status())
        if u.path == "/v1/events":
            q = parse_qs(u.query)
            after, limit = int(q.get("after_id", ["0"])[0]), int(q.get("limit", ["100"])[0])
            with lock:
                evs = [e for e in state["events"] if e["id"] > after][:limit]
                return self.reply(200, {"events": evs, "lastId": len(state["events"])})
        if u.path == "/v1/events/stream":
            return self.stream(int(self.headers.get("Last-Event-ID") or 0))
        self.error(404, "not_found", "没有这个接口")

    def stream(self, sent):
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream")
        self.send_header("Cache-Control", "no-cache")
        self.end_headers()
        try:
            self.wfile.write(("event: hello\ndata: %s\n\n" % json.dumps({"name": NAME})).encode())
            self.wfile.flush()
            while True:
                with lock:
                    if len(state["events"]) <= sent:
                        lock.wait(30)
                    fresh = state["events"][sent:]
                for e in fresh:
                    self.wfile.write(("id: %d\nevent: %s\ndata: %s\n\n" % (e["id"], e["type"], json.dumps(e, ensure_ascii=False))).encode())
                    sent = e["id"]
                if not fresh:
                    self.wfile.write(b": keep-alive\n\n")
                self.wfile.flush()
        except (BrokenPipeError, ConnectionResetError):
            pass

    def do_POST(self):
        path = urlparse(self.path).path
        b = self.body()
        if path == "/v1/pair":
            with lock:
                if time.time() < state["locked_until"]:
                    return self.error(429, "too_many_attempts", "尝试过多，请 60 秒后再试")
                if (b.get("pairToken") and b["pairToken"] == PAIR_TOKEN) or (b.get("code") and b["code"] == CODE):
                    state["fails"] = 0
                    token = secrets.token_hex(16)
                    state["tokens"].add(token)
                    return self.reply(200, {"token": token, "deviceId": "d%d" % len(state["tokens"]),
                                            "server": {"version": VERSION, "name": NAME}})
                state["fails"] += 1
                if state["fails"] >= 5:
                    state["fails"], state["locked_until"] = 0, time.time() + 60
                return self.error(403, "bad_pair_code", "配对码无效或已过期")
        if path == "/v1/stub/stock":
            return self.set_stock(b)
        if not self.authed():
            return
        if path == "/v1/push/register":
            return self.reply(200, {"ok": True, "deviceId": "d%d" % len(state["tokens"]), "channels": {}})
        if path == "/v1/test-alert":
            with lock:
                add_event("test", message="测试提醒")
            return self.reply(200, {"ok": True})
        if path == "/v1/watch":
            return self.watch(b)
        self.error(404, "not_found", "没有这个接口")

    def watch(self, b):
        name, url = (b.get("name") or "").strip(), (b.get("url") or "").strip()
        if not name and not url:
            return self.error(400, "bad_request", "请填写商品链接或关键词")
        with lock:
            if url and any(i["url"] == url for i in state["items"]):
                return self.reply(200, {"added": [], "skipped": [{"url": url, "reason": "duplicate"}]})
            item = new_item(name, url, b.get("spec") or "", b.get("maxPrice") or "")
            if b.get("dryRun"):
                state["next_item"] -= 1
                return self.reply(200, {"candidates": [{"siteId": item["siteId"], "title": item["name"], "url": url, "spec": item["spec"]}]})
            state["items"].append(item)
            add_event("items_changed", item, "已添加：" + item["name"])
            return self.reply(200, {"added": [item]})

    def set_stock(self, b):
        with lock:
            item = next((i for i in state["items"] if i["id"] == b.get("id")), None)
            if not item:
                return self.error(404, "not_found", "没有这个条目")
            was, item["status"] = item["status"], b.get("status", item["status"])
            item["price"] = str(b.get("price", item["price"]))
            item["lastCheck"] = state["last_check"] = now()
            label = {"in": "有货", "out": "缺货", "blocked": "被拦截", "error": "出错", "unknown": "无法判断"}.get(item["status"], "")
            spec = "（%s）" % item["specLabel"] if item["specLabel"] else ""
            if item["status"] in ("blocked", "error"):
                ev = add_event("site_error", item, "%s %s" % (item["siteName"], label))
            elif item["status"] == "in" and was != "in":
                ev = add_event("restock", item, "到货了：%s%s" % (item["name"], spec))
            elif item["status"] != was:
                ev = add_event("status", item, "%s 变为%s" % (item["name"], label))
            else:
                ev = None
            return self.reply(200, {"ok": True, "event": ev})

    def do_DELETE(self):
        path = urlparse(self.path).path
        if not self.authed():
            return
        if path.startswith("/v1/watch/"):
            wid = unquote(path[len("/v1/watch/"):])
            with lock:
                item = next((i for i in state["items"] if i["id"] == wid), None)
                if not item:
                    return self.error(404, "not_found", "没有这个条目")
                state["items"].remove(item)
                add_event("items_changed", item, "已删除：" + item["name"])
            return self.reply(200, {"ok": True})
        self.error(404, "not_found", "没有这个接口")


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="Stand-in for the desktop stock monitor")
    ap.add_argument("--port", type=int, default=47821)
    ap.add_argument("--code", default="%06d" % secrets.randbelow(1000000))
    ap.add_argument("--host", default="127.0.0.1", help="address the phone reaches this machine at")
    a = ap.parse_args()
    CODE, PAIR_TOKEN = a.code, secrets.token_hex(8)
    server = ThreadingHTTPServer(("0.0.0.0" if a.host != "127.0.0.1" else "127.0.0.1", a.port), Handler)
    print(json.dumps({"app": "cigar-monitor", "hosts": [a.host], "port": a.port, "pairToken": PAIR_TOKEN, "code": CODE}), flush=True)
    server.serve_forever()
