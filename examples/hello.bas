A = 2 + 3
PRINT "Hello, world"
PRINT A * 11
