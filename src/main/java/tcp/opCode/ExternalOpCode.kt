package tcp.opCode

// The first byte of each frame between this server and the app
object ExternalOpCode {
    enum class In(val code: Int) {
        PUBLIC_KEY(1), SIGN_IN(2), GLOBAL_MESSAGE(3), PRIVATE_MESSAGE(4), EXECUTE_COMMAND(5), CONSOLE(6)
    }

    enum class Out(val code: Int) {
        HELLO(101), ANSWER(102), GLOBAL_MESSAGE(103), PRIVATE_MESSAGE(104), EVENT(105), CONSOLE_LINE(106)
    }
}
