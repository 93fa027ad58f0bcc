"""Stand-in for the MetaWeblog blog: one blog held in memory, served over XML-RPC.

python3 stubs/blog_server.py --port PORT --user NAME:PASSWORD --blog "BLOG NAME" [--category NAME]...
"""
import argparse
from xmlrpc.client import Fault
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer


class Handler(SimpleXMLRPCRequestHandler):
    rpc_paths = ("/xmlrpc.action",)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--user", required=True)
    parser.add_argument("--blog", required=True)
    parser.add_argument("--category", action="append", default=[])
    args = parser.parse_args()
    username, password = args.user.split(":", 1)
    posts = {}
    next_id = [1]

    server = SimpleXMLRPCServer(("127.0.0.1", args.port), Handler, logRequests=False)
    base = "http://127.0.0.1:%d" % server.server_address[1]

    def check(user, pw):
        if (user, pw) != (username, password):
            raise Fault(403, "invalid username or password")

    def find(postid):
        if postid not in posts:
            raise Fault(404, "no post %s" % postid)
        return postid

    def show(action, postid):
        post = posts.get(postid)
        about = [post.get("title"), post.get("categories"), post.get("description")] if post else []
        print(action, postid, *about, flush=True)

    def get_user_info(appkey, user, pw):
        check(user, pw)
        return {"userid": user, "nickname": user, "url": base}

    def get_users_blogs(appkey, user, pw):
        check(user, pw)
        return [{"blogid": "1", "blogName": args.blog, "url": base}]

    def get_categories(blogid, user, pw):
        check(user, pw)
        return [{"description": name, "htmlUrl": "%s/category/%d" % (base, i)}
                for i, name in enumerate(args.category, 1)]

    def new_post(blogid, user, pw, struct, publish):
        check(user, pw)
        postid = str(next_id[0])
        next_id[0] += 1
        posts[postid] = struct
        show("new", postid)
        return postid

    def edit_post(postid, user, pw, struct, publish):
        check(user, pw)
        posts[find(postid)] = struct
        show("edit", postid)
        return True

    def delete_post(appkey, postid, user, pw, publish):
        check(user, pw)
        del posts[find(postid)]
        show("delete", postid)
        return True

    server.register_function(get_user_info, "blogger.getUserInfo")
    server.register_function(get_users_blogs, "metaWeblog.getUsersBlogs")
    server.register_function(get_categories, "metaWeblog.getCategories")
    server.register_function(new_post, "metaWeblog.newPost")
    server.register_function(edit_post, "metaWeblog.editPost")
    server.register_function(delete_post, "metaWeblog.deletePost")
    print("blog stand-in at %s/xmlrpc.action" % base, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
