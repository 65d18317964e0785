/*
 * Stand-in for MLDonkey's loader (the raw resource "mldonkey"), which can't be had: the build
 * compiles this file into that resource. Called as
 *   ./mldonkey --library-path DIR PROGRAM ARGS...
 * it drops "--library-path DIR" and runs PROGRAM with ARGS as its child: directly when it is
 * executable, else as a Java source file (the core's stand-in, mlnet). SIGTERM and SIGINT are
 * handed on to the child, the child dies with this process, and this process exits with the
 * child's status, so it lives exactly as long as the core.
 */
#include <errno.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/prctl.h>
#include <sys/wait.h>
#include <unistd.h>

static volatile pid_t child = 0;

static void hand_on(int sig)
{
    if (child > 0)
        kill(child, sig);
}

int main(int argc, char **argv)
{
    int first = 1;
    if (argc > 2 && strcmp(argv[1], "--library-path") == 0)
        first = 3;
    if (first >= argc) {
        fprintf(stderr, "usage: %s [--library-path DIR] PROGRAM [ARGS...]\n", argv[0]);
        return 2;
    }

    char **args = calloc(argc + 3, sizeof(char *));
    int n = 0;
    if (access(argv[first], X_OK) != 0) {
        args[n++] = "java";
        args[n++] = "--source";
        args[n++] = "17";
    }
    for (int i = first; i < argc; i++)
        args[n++] = argv[i];

    struct sigaction sa;
    memset(&sa, 0, sizeof(sa));
    sa.sa_handler = hand_on;
    sigaction(SIGTERM, &sa, NULL);
    sigaction(SIGINT, &sa, NULL);

    pid_t parent = getpid();
    child = fork();
    if (child < 0) {
        perror("fork");
        return 1;
    }
    if (child == 0) {
        signal(SIGTERM, SIG_DFL);
        signal(SIGINT, SIG_DFL);
        prctl(PR_SET_PDEATHSIG, SIGKILL);
        if (getppid() != parent)
            _exit(1);
        execvp(args[0], args);
        perror(args[0]);
        _exit(127);
    }

    int status;
    while (waitpid(child, &status, 0) < 0 && errno == EINTR)
        ;
    if (WIFSIGNALED(status))
        return 128 + WTERMSIG(status);
    return WEXITSTATUS(status);
}
