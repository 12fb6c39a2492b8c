#!/usr/bin/env python3
"""Stand-in for FCM's HTTP send endpoint (Google's server can't be had here).

Listens on 127.0.0.1 (port from argv, default 8085), accepts a POST of JSON that names a device
token ("to") and a notice ("notification" with title and body), prints what it got and answers
like FCM with one message id; anything else gets 400.
"""
import json
import sys
import uuid
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            push = json.loads(body)
            notice = push["notification"]
            line = "FCM push to=%s title=%s body=%s data=%s" % (
                push["to"], notice["title"], notice["body"], json.dumps(push.get("data"), ensure_ascii=False))
        except (ValueError, KeyError, TypeError):
            self.answer(400, {"error": "InvalidRequest"})
            return
        print(line, flush=True)
        self.answer(200, {"success": 1, "failure": 0, "results": [{"message_id": str(uuid.uuid4())}]})

    def answer(self, code, data):
        out = json.dumps(data).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8085), Handler).serve_forever()
