package com.torvevia.foundation.logging;

/*package*/
class LoggerManager$1
{
}
