/*  A stand-in for the XSB Prolog engine that com.kb.server.XsbConnection
    drives, written from XsbConnection's callers.  SWI-Prolog runs it
    (swipl --traditional -q xsb.pl); it reads goals on standard input and
    writes their answers on standard output, one term a line:

      q(Goal, Vars).     run Goal (in module user); then, after each answer,
      next.              ask for the next answer, or
      close.             drop the rest.

      s(Values).         an answer: the values of Vars
      end.               no (more) answers
      err('message').    Goal raised an error (also printed on stderr)

    Answers are written for com.kb.kbddutil.PrologReader: atoms quoted with
    only ' doubled, compounds in prefix form, lists closed by |'[]',
    unbound variables as _G<n>, a compound with a compound functor as
    apply(F, Args...), and the numbers it cannot read (negative, large
    or float) as '$num'('text').  What goals print goes to stderr.

    It also gives XSB's reconsult/1, which looks in library_directory/1.
*/

:- module(xsb, []).

%   The driver itself is not traced.
:- set_prolog_flag(generate_debug_info, false).

:- initialization(serve, main).

serve :-
    stream_property(Out, alias(user_output)),
    set_stream(Out, alias(xsb_answers)),
    set_stream(user_error, alias(user_output)),
    set_output(user_error),
    set_stream(user_input, encoding(utf8)),
    set_stream(Out, encoding(utf8)),
    repeat,
    read_term(user_input, Request, []),
    (   Request == end_of_file
    ->  !
    ;   request(Request),
        fail
    ).

request(q(Goal, Vars)) :- !,
    catch(answers(Goal, Vars), E, error_reply(E)).
request(next) :- !,
    reply(end).
request(close) :- !.
request(R) :-
    error_reply(unknown_request(R)).

answers(Goal, Vars) :-
    (   call(user:Goal),
        reply(s(Vars)),
        read_term(user_input, R, []),
        R \== next
    ->  true
    ;   reply(end)
    ).

error_reply(E) :-
    print_message(error, E),
    format(atom(Msg), '~q', [E]),
    reply(err(Msg)).

reply(T) :-
    copy_term(T, C),
    numbervars(C, 0, _, [functor_name('$xsb_var')]),
    put_term(C),
    write(xsb_answers, '.\n'),
    flush_output(xsb_answers).

put_term('$xsb_var'(N)) :- !,
    format(xsb_answers, '_G~d', [N]).
put_term(X) :-
    integer(X), X >= 0, X =< 2147483647, !,
    write(xsb_answers, X).
put_term(X) :-
    number(X), !,
    format(atom(A), '~w', [X]),
    put_term('$num'(A)).
put_term(X) :-
    atomic(X), !,
    format(atom(A), '~w', [X]),
    put_atom(A).
put_term([H|T]) :- !,
    write(xsb_answers, '['),
    put_term(H),
    put_tail(T).
put_term(X) :-
    compound_name_arguments(X, F, Args),
    put_atom(F),
    (   Args == []
    ->  true
    ;   write(xsb_answers, '('),
        put_args(Args),
        write(xsb_answers, ')')
    ).

put_tail(T) :-
    nonvar(T), T = [H|R], !,
    write(xsb_answers, ','),
    put_term(H),
    put_tail(R).
put_tail(T) :-
    write(xsb_answers, '|'),
    put_term(T),
    write(xsb_answers, ']').

put_args([A|As]) :-
    put_term(A),
    (   As == []
    ->  true
    ;   write(xsb_answers, ','),
        put_args(As)
    ).

put_atom(A) :-
    atomic_list_concat(Parts, '\'', A),
    atomic_list_concat(Parts, '\'\'', Q),
    format(xsb_answers, '\'~w\'', [Q]).

%   XSB's reconsult/1: File, File.P or File.pl in a library_directory/1.
user:reconsult(File) :-
    (   user:library_directory(Dir),
        member(Ext, ['', '.P', '.pl']),
        atomic_list_concat([Dir, '/', File, Ext], Path),
        exists_file(Path)
    ->  load_files(user:Path, [])
    ;   existence_error(file, File)
    ).
